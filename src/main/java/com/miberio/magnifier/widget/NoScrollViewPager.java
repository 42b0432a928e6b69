/*
 * Works as a ViewPager whose touch handling is switched off while the no-scroll flag is set. Both
 * touch hooks then return false, so swipes neither turn pages nor are taken from the pages' own
 * views. setCurrentItem is not affected.
 */
package com.miberio.magnifier.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose pages the user cannot swipe while no-scroll is on; code still turns them. */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, this and onTouchEvent defer to ViewPager unchanged.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
