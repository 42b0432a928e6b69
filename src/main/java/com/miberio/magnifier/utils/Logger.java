/*
 * Thin wrappers over android.util.Log at info, debug and error level, all under one tag. The
 * two-argument forms join the message and the extra value with a space.
 */
package com.miberio.magnifier.utils;

import android.util.Log;

/**
 * 调试日志，标签 "Magnifier"；附带的对象按 String.valueOf 输出。
 */
public final class Logger {

    private static final String TAG = "Magnifier";

    private Logger() {
    }

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String message, Object extra) {
        // Concatenation prints a null message or extra as "null".
        Log.i(TAG, message + " " + extra);
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message, Object extra) {
        Log.d(TAG, message + " " + extra);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Object extra) {
        Log.e(TAG, message + " " + extra);
    }
}
