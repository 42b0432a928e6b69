/*
 * Drives a view's layout-params height frame by frame over 300 ms and requests a layout after each
 * change.
 */
package com.talrivex.magnifier.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 收起：高度从当前高度缩到 0，结束时视图隐藏(GONE)并恢复自适应高度。
 */
public class CollapseAnimation extends Animation {

    private final View view;
    private final int initialHeight;

    public CollapseAnimation(View view) {
        this.view = view;
        // The start height is taken at construction, so the view must already be measured; an
        // unmeasured view gives 0 and simply ends GONE.
        this.initialHeight = view.getMeasuredHeight();
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 1) {
            view.setVisibility(View.GONE);
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Example: 200 px at time 0.25 gives 200 - 50 = 150.
            view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
