/*
 * Converts dp values to whole pixels using the context's display density.
 */
package com.pelrotia.util;

import android.content.Context;

public final class DPUtil {

    private DPUtil() {
    }

    public static int Dp2Px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up, so 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5 px.
        return (int) (dp * density + 0.5f);
    }
}
