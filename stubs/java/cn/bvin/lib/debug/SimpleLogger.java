package cn.bvin.lib.debug;

import android.util.Log;

/**
 * Stand-in for the cn.bvin debug logger (an outside library no registry serves): writes the
 * message to the Android log under the given tag.
 */
public final class SimpleLogger {

    private SimpleLogger() {
    }

    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
