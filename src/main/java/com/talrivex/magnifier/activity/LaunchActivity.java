/*
 * Entry activity that forwards to SplashActivity on a fresh start, and closes at once if the task
 * was only brought to the front.
 */
package com.talrivex.magnifier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.LaunchHelper;
import com.talrivex.magnifier.activity.guide.SplashActivity;

public class LaunchActivity extends Activity {
    private LaunchHelper presenter;

    /**
     * Creates the LaunchHelper lazily. A non-null result is handed to it and the activity closes,
     * while null does nothing.
     */
    protected void handleResult(LaunchHelper.LaunchResult result) {
        if (presenter == null)
            presenter = new LaunchHelper(this);
        if (result != null) {
            presenter.launch(result);
            this.finish();
        }
    }

    protected static LaunchHelper.LaunchResult getPendingResult() {
        return null;
    }

    //冷启动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //如果处于栈顶，则不要再启动启动Activity，否则走正常逻辑。
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            this.finish();
        }
    }
}
