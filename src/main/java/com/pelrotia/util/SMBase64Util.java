/*
 * Decodes a Base64 string into a Bitmap, returning null when the text is not valid Base64.
 */
package com.pelrotia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public final class SMBase64Util {

    private SMBase64Util() {
    }

    /**
     * Base64 编码的图片转成 Bitmap；不是合法的 Base64 时返回 null。
     */
    public static Bitmap stringtoBitmap(String string) {
        try {
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            // BitmapFactory returns null rather than throwing when the bytes are not a decodable
            // image, so valid Base64 holding non-image data also yields null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
