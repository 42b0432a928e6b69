/*
 * Converts dp and sp to pixels, and reads screen width, from the display metrics of the app's
 * resources.
 */
package com.miberio.magnifier.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.talrivex.magnifier.App;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPx(int dp) {
        // The result is rounded to the nearest pixel; 16 dp at density 2.0 gives 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    public static int spToPx(int sp) {
        // sp conversion also applies the user's font scale, so the result can differ from dpToPx
        // for the same number.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()));
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    private static DisplayMetrics metrics() {
        return App.getAppContext().getResources().getDisplayMetrics();
    }
}
