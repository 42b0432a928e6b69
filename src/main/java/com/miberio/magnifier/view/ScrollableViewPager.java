package com.miberio.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;

import com.miberio.magnifier.widget.NoScrollViewPager;

/**
 * NoScrollViewPager under the name the futures order list uses: the user can swipe it only while it
 * is scrollable; code still turns its pages.
 */
public class ScrollableViewPager extends NoScrollViewPager {

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        setNoScroll(!scrollable);
    }
}
