/*
 * A banner pager that turns one page forward every three seconds, wrapping from the last page to
 * the first, and reports a tap with the index of the page shown; unlike the rollviewpager library,
 * which by default lays a dot hint indicator over the pages, this stub draws no hint view.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for com.jude:rollviewpager's RollPagerView (not served by any registry): a banner
 * ViewPager that turns to the next page every few seconds and reports taps on a page.
 */
public class RollPagerView extends RelativeLayout {

    private static final long PLAY_DELAY = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener onItemClickListener;
    private final GestureDetector gestureDetector;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, PLAY_DELAY);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
                    onItemClickListener.onItemClick(viewPager.getCurrentItem());
                }
                return false;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, PLAY_DELAY);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** A click on the banner (a tap not passed as touch events) opens the page shown. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onItemClickListener != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
            onItemClickListener.onItemClick(viewPager.getCurrentItem());
            return true;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
