/*
 * A Gallery that moves exactly one item per fling, however fast the fling is.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/** A gallery that moves one item per fling, as a banner does. */
public class MyGallery extends Gallery {

    public MyGallery(Context context) {
        super(context);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right selects the previous item, through a simulated left-arrow key
        // press that steps one item. If either event is null the gallery moves right. Returning
        // true marks the fling as handled.
        boolean toLeft = e2 != null && e1 != null && e2.getX() > e1.getX();
        onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
