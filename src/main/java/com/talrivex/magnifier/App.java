package com.talrivex.magnifier;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.talrivex.magnifier.controller.TimerManager;

import cn.bvin.lib.module.net.volley.RequestManager;

/**
 * The application: holds the app context and the activity in front.
 */
public class App extends Application {

    private static App instance;

    private Activity currentActivity;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPrefs.init(this);
        RequestManager.init(this);
        TimerManager.getInstance().startTimerService(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
