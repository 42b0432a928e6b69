/*
 * Encodes text with ZXing into a black-on-white bitmap, optionally with a logo drawn in the
 * centre. Each module of the bit matrix becomes one pixel colour before the bitmap is built.
 */
package com.miberio.magnifier.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeUtil {

    /** 生成图片的边长(像素) */
    private static final int SIZE = 600;

    private QRCodeUtil() {
    }

    /**
     * 把 content 编码成 format 格式的码图(黑码白底，边长 600 像素)。logo 不为 null 时画在正中，
     * 占边长的 1/5；二维码用最高纠错级别，遮住中间仍能识别。内容为空时返回 null
     */
    public static Bitmap createQRCode(CharSequence content, Bitmap logo, BarcodeFormat format) throws WriterException {
        if (content == null || content.length() == 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII content, such as Chinese text, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The quiet border around the code is one module wide.
        hints.put(EncodeHintType.MARGIN, 1);
        if (format == BarcodeFormat.QR_CODE) {
            // The error-correction hint applies only to QR codes.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        }
        BitMatrix matrix = new MultiFormatWriter().encode(content.toString(), format, SIZE, SIZE, hints);
        // The actual matrix size is read back rather than assumed to be SIZE, since it can differ
        // for some formats.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) is stored at index y × width + x, which matches
                // the stride passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // For a 600 × 600 code the logo is 120 px square, with left and top both at (600 −
            // 120) / 2 = 240.
            int logoSize = Math.min(width, height) / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            // A null source rectangle scales the whole logo into the target square.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
