/*
 * Unlike the library's view, which follows the pager while a page is dragged, this stub changes
 * only on a whole selection. The transition listener gets exactly 1 or 0, and the bar jumps to the
 * selected tab after layout without sliding.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for com.shizhefei:ViewPagerIndicator's FixedIndicatorView (not served by any
 * registry): tabs laid out with equal widths, an optional view in the middle, a bar under the
 * selected tab, and the transition listener told which tab is selected.
 */
public class FixedIndicatorView extends FrameLayout implements Indicator {

    private final LinearLayout tabs;
    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    private View centerView;
    private int currentItem = -1;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        tabs.removeAllViews();
        int count = adapter.getCount();
        int half = count / 2;
        for (int i = 0; i < count; i++) {
            if (centerView != null && i == half) {
                addCenterView();
            }
            final int position = i;
            View tab = adapter.getView(i, null, tabs);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (centerView != null && count == half) {
            addCenterView();
        }
        int selected = currentItem < 0 || currentItem >= count ? 0 : currentItem;
        currentItem = -1;
        if (count > 0) {
            setCurrentItem(selected);
        }
    }

    private void addCenterView() {
        if (centerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) centerView.getParent()).removeView(centerView);
        }
        tabs.addView(centerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private View getTab(int position) {
        int index = position;
        if (centerView != null && centerView.getParent() == tabs && tabs.indexOfChild(centerView) <= position) {
            index++;
        }
        return tabs.getChildAt(index);
    }

    @Override
    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == currentItem) {
            return;
        }
        int pre = currentItem;
        currentItem = item;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = getTab(i);
            tab.setSelected(i == item);
            if (onTransitionListener != null) {
                // This stub passes only 1f or 0f, while the library also passes fractional
                // percents during a drag.
                onTransitionListener.onTransition(tab, i, i == item ? 1f : 0f);
            }
        }
        placeScrollBar();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getTab(item), item, pre);
        }
    }

    private void placeScrollBar() {
        if (scrollBar == null || currentItem < 0) {
            return;
        }
        final View bar = scrollBar.getSlideView();
        if (bar.getParent() != this) {
            addView(bar);
        }
        post(new Runnable() {
            @Override
            public void run() {
                View tab = getTab(currentItem);
                if (tab == null) {
                    return;
                }
                int width = scrollBar.getWidth(tab.getWidth());
                int height = scrollBar.getHeight(getHeight());
                LayoutParams params = new LayoutParams(width, height, Gravity.BOTTOM);
                params.leftMargin = tab.getLeft() + (tab.getWidth() - width) / 2;
                bar.setLayoutParams(params);
            }
        });
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setOnTransitionListener(OnTransitionListener listener) {
        this.onTransitionListener = listener;
    }

    public void setScrollBar(ScrollBar scrollBar) {
        if (this.scrollBar != null) {
            removeView(this.scrollBar.getSlideView());
        }
        this.scrollBar = scrollBar;
        placeScrollBar();
    }

    public void setCenterView(View centerView) {
        this.centerView = centerView;
        if (adapter != null) {
            setAdapter(adapter);
        }
    }
}
