package cn.bvin.lib.app;

import android.content.Context;

import cn.bvin.lib.module.net.volley.RequestManager;

/**
 * Stand-in for the cn.bvin application manager (an outside library no registry serves): leaving
 * the app finishes every tracked activity, drops pending requests and ends the process.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void exitApp(Context context) {
        ActivityStack.getInstance().finishAll();
        try {
            RequestManager.getRequestQueue().cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    return true;
                }
            });
        } catch (IllegalStateException ignored) {
            // no queue yet: nothing pending
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
