/*
 * Picasso transformation that draws the source into a new bitmap of the same size, keeping only a
 * rounded rectangle inset by margin on every side; the rest stays transparent.
 */
package com.talrivex.magnifier.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 把图片裁成圆角矩形：radius 为圆角半径，margin 为四边留出的透明边距（像素）
 */
public class CropTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public CropTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap transformed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transformed);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP shaders paint the source at its own coordinates, so the rounded rectangle masks
        // the image rather than scaling it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 100x80 source with margin 10 fills the rect from (10,10) to (90,70).
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();
        return transformed;
    }

    @Override
    public String key() {
        return "CropTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
