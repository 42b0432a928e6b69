package com.umeng.socialize.utils;

/** Stand-in for the Umeng share SDK's logger (share is a service that is not rebuilt here). */
public class Log {

    private static final String TAG = "umengsocial";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void um(String msg) {
        android.util.Log.i(TAG, msg);
    }
}
