/*
 * Turns a Picasso image into grayscale by drawing it through a zero-saturation color matrix onto a
 * new ARGB_8888 bitmap of the same size. key() returns a fixed string, so every instance counts as
 * the same transformation for caching.
 */
package com.talrivex.magnifier.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class GrayscaleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap transformed = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);//创建一个位图
        Canvas canvas = new Canvas(transformed);//传入创建的位图
        ColorMatrix saturation = new ColorMatrix();//颜色矩阵
        saturation.setSaturation(0);//设置饱和度为0
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        canvas.drawBitmap(source, 0, 0, paint);
        // Picasso expects the input to be recycled when a transformation returns a different
        // bitmap, and drawing is already done by this point.
        source.recycle();
        return transformed;
    }

    @Override
    public String key() {
        return "GrayscaleTransformation()";
    }
}
