/*
 * Places a scrollable row of text tabs above a ViewPager, one tab per page, with a coloured bar
 * under the selected tab. setViewPager builds the tabs once from the pager's adapter and listens
 * to page events. Scroll events slide the bar between two tabs, selection events mark a tab and
 * scroll it to the centre, and a tab click turns the pager. The adapter must be set on the pager
 * before setViewPager, and the layout options must be set before it too.
 */
package com.miberio.magnifier.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager, one per page titled with the adapter's page title; the
 * selected page's tab is marked with a coloured bar under it, and tapping a tab turns the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private ColorStateList titleTextColor;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, so evenly weighted tabs fill the row
        // when they are narrow.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Read only when tabs are built, so it must be set before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Tab i's bar uses colour i modulo the array length; for example, with two colours, tab 3
        // gets the second one.
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    /**
     * Applies to the tabs already built and to any built later.
     */
    public void setTitleTextColor(ColorStateList color) {
        this.titleTextColor = color;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Old tabs are removed first; passing null leaves the strip empty.
        tabStrip.removeAllViews();
        if (viewPager == null) {
            return;
        }
        // Each call adds another listener to the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 12 dp, converted to pixels, on every side of each tab.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            if (titleTextColor != null) {
                tab.setTextColor(titleTextColor);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Even mode gives every tab equal weight with zero base width; otherwise each tab is
            // as wide as its text plus padding.
            if (distributeEvenly) {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        // Marks the pager's current page right away, since no selection event arrives for it.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Sets each tab's selected state (which drives a colour state list), snaps the bar to the tab,
     * and scrolls the row to centre it.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.onPageScrolled(position, 0f);
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // For example, a tab at left 400 and 100 px wide, in a 300 px view, gives 400 - (300 -
            // 100) / 2 = 300. HorizontalScrollView keeps the target within range.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int thickness;
        /**
         * Used when no indicator colours are set.
         */
        private int[] colors = {0xFF1F6FD1};
        /**
         * position is the page at the left during a swipe, and offset is the fraction, from 0 to
         * 1, moved toward the next page.
         */
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this is turned off, and the bar is drawn there.
            setWillNotDraw(false);
            thickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        /**
         * Stores the state and redraws; the bar's geometry is worked out in onDraw from the tabs'
         * current bounds.
         */
        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(position + 1);
            // The bar blends linearly between this tab and the next. For example, with offset
            // 0.25, tab 0..100 and next 100..250, left = 0.25 × 100 + 0.75 × 0 = 25 and right =
            // 0.25 × 250 + 0.75 × 100 = 137.
            if (offset > 0f && next != null) {
                left = (int) (offset * next.getLeft() + (1f - offset) * left);
                right = (int) (offset * next.getRight() + (1f - offset) * right);
            }
            paint.setColor(colors[position % colors.length]);
            // The bar is drawn along the strip's bottom edge, 2 dp thick.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
