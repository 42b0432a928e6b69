/*
 * Opens the screen a LaunchResult carries by starting its Intent from the held activity; the
 * result is only a holder for that Intent.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动页的跳转：把启动结果指向的页面打开
 */
public class LaunchHelper {

    private final Activity activity;

    public LaunchHelper(Activity activity) {
        this.activity = activity;
    }

    public void launch(LaunchResult result) {
        activity.startActivity(result.getIntent());
    }

    /**
     * 启动结果：要打开的页面
     */
    public static class LaunchResult {

        private final Intent intent;

        public LaunchResult(Intent intent) {
            this.intent = intent;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
