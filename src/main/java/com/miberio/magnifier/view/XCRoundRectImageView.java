/*
 * Clips the image drawing to a rounded rectangle the size of the view, using a 6 dp corner radius
 * unless the roundRectRadius attribute gives another.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.talrivex.magnifier.R;

/** An image clipped to a rectangle with rounded corners. */
public class XCRoundRectImageView extends ImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XCRoundRectImageView);
            radius = a.getDimension(R.styleable.XCRoundRectImageView_roundRectRadius, radius);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds and path are rebuilt on each draw, so a size change needs no extra handling, and
        // the reused fields avoid allocating in onDraw.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        // Only what onDraw paints is clipped; the background is drawn before onDraw and keeps
        // square corners.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
