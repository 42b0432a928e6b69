/*
 * Draws the ImageView's drawable as a circle inside the padded area, scaled to cover it and
 * centred, with an optional ring drawn as a stroke. Border width and colour come from XML
 * attributes or from the setters, which redraw the view. onDraw turns the drawable into a bitmap
 * on every pass, wraps it in a shader and fills a circle. It does not call super, so ImageView's
 * own drawing and scale type play no part.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrivex.magnifier.R;

/** An image drawn in a circle (a head portrait), centre-cropped, with an optional border ring. */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    /**
     * White unless XML or setBorderColor sets it otherwise; the XML default is also white.
     */
    private int borderColor = Color.WHITE;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_circleBorderWidth, 0);
            borderColor = a.getColor(R.styleable.CircleImageView_circleBorderColor, Color.WHITE);
            a.recycle();
        }
        // The border is a stroke centred on its circle, and onDraw relies on this to place the
        // ring.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    /**
     * A BitmapDrawable gives its own bitmap. Any other drawable is painted into a new ARGB bitmap
     * at its intrinsic size, kept at least 1x1 because an intrinsic size of -1 means the drawable
     * has none. A ColorDrawable is drawn at 2x2, which is enough for a flat fill once the shader
     * clamps.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        if (drawable instanceof ColorDrawable) {
            width = height = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // The circle fits the shorter padded side. For example, a 100x80 content area gives radius
        // 40, centred at (paddingLeft+50, paddingTop+40).
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        Bitmap bitmap = toBitmap(drawable);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger of the two scales is used, so the bitmap covers the whole circle as a centre
        // crop. For example, a 200x100 bitmap in radius 40 gets scale max(0.4, 0.8) = 0.8, becomes
        // 160x80 and loses its sides.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Scaling comes first; the scaled bitmap is then shifted so its centre lands on the
        // circle's centre.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        bitmapPaint.setShader(shader);
        // The image circle shrinks by the full border width, so the ring drawn below lies outside
        // the image without covering it.
        canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so radius minus half the width puts the ring's
            // outer edge on the full radius. For example, radius 40 and width 4 draw at 38,
            // covering 36 to 40, just outside the image circle of radius 36.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
