/*
 * Shows toasts from any thread. Every public entry point goes through the private show, which
 * drops empty text and wraps the toast work in a Runnable that uses the application context. That
 * Runnable runs at once on the main thread, or is posted there through the shared main-looper
 * Handler. An optional anchor view places the toast just below that view.
 */
package com.miberio.magnifier.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.talrivex.magnifier.App;

/**
 * 全局提示。可从任意线程调用，提示在主线程显示；空文字不显示。
 */
public final class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT, null);
    }

    public static void show(int messageRes) {
        show(App.getAppContext().getString(messageRes));
    }

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG, null);
    }

    /**
     * 提示显示在输入框下方
     */
    public static void showToastAt(String message, View anchor) {
        show(message, Toast.LENGTH_SHORT, anchor);
    }

    private static void show(final String message, final int duration, final View anchor) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Context context = App.getAppContext();
                Toast toast = Toast.makeText(context, message, duration);
                if (anchor != null) {
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    // The anchor's top-left screen position plus its height puts the toast's
                    // top-left corner on the anchor's bottom edge. For example, an anchor at (40,
                    // 300) that is 120 high gives offsets 40 and 420.
                    toast.setGravity(Gravity.TOP | Gravity.START, location[0], location[1] + anchor.getHeight());
                }
                toast.show();
            }
        };
        // On the main thread the task runs inline. Any other thread posts it to MAIN, because the
        // toast has to be made and shown on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
