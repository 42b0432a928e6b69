/*
 * Sets up, at process start, the shared singletons and services that other classes reach through
 * static getters. onCreate stores the instance first, so getInstance and getAppContext already
 * work for code run by the later init calls. It then initializes preferences, the Volley request
 * manager, the timer service, custom push message handling and the crash handler, in that order.
 * currentActivity is a plain field that activities set and read through the accessors.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talrivex.magnifier.activity.PushPopupActivity;
import com.talrivex.magnifier.activity.WarningDialogActivity;
import com.talrivex.magnifier.controller.TimerManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import cn.bvin.lib.module.net.volley.RequestManager;

/**
 * The application: holds the app context and the activity in front.
 */
public class App extends Application {

    /**
     * Set in onCreate; until then getInstance returns null and getAppContext throws
     * NullPointerException.
     */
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
        // Assigned before the init calls because AppPrefs.getInstance falls back to
        // App.getAppContext, which needs this instance to be set.
        instance = this;
        AppPrefs.init(this);
        RequestManager.init(this);
        TimerManager.getInstance().startTimerService(this);
        initPush();
        initCrashHandler();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * 推送的自定义消息弹出消息框：message_type 1 系统消息（messageId），2 交易提醒
     */
    private void initPush() {
        // Custom push messages open PushPopupActivity with the message type, id, title and text
        // copied into intent extras.
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage message) {
                Intent intent = new Intent(context, PushPopupActivity.class);
                // NEW_TASK is needed because the context handed to the push handler need not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("message_type", message.extra.get("message_type"));
                intent.putExtra("messageId", message.extra.get("messageId"));
                intent.putExtra("title", message.title);
                intent.putExtra("message", message.text);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 未捕获的异常：先弹出是否发送崩溃日志的提示，再交给原来的处理
     */
    private void initCrashHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide default handler but keeps the previous one, so after
        // WarningDialogActivity is started the earlier crash handling still runs.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                WarningDialogActivity.start(App.this);
                // When no default handler existed before, the exception is not passed on after the
                // warning screen is started.
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
