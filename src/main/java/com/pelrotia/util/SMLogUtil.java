/*
 * Writes debug messages to Logcat, always tagged with SMParamUtil's simple class name.
 */
package com.pelrotia.util;

import android.util.Log;

public class SMLogUtil {
    public static void d(String msg) {
        Log.d(SMParamUtil.class.getSimpleName(), msg);
    }
}
