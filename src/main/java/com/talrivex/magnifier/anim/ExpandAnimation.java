/*
 * Measures the view's natural height up front, then grows its layout-params height over 300 ms.
 */
package com.talrivex.magnifier.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开：视图先显示，高度从 0 长到它的自然高度。
 */
public class ExpandAnimation extends Animation {

    private final View view;
    private final int targetHeight;

    public ExpandAnimation(View view) {
        this.view = view;
        // Width is capped at the parent's width and height is left unbounded, so the parent must
        // be attached and laid out first.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        targetHeight = view.getMeasuredHeight();
        // The view becomes visible at height 0 here in the constructor, before the animation
        // starts.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: a 200 px target at time 0.5 gives 100. At the end, WRAP_CONTENT lets later
        // content changes resize the view.
        view.getLayoutParams().height = interpolatedTime >= 1
                ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
