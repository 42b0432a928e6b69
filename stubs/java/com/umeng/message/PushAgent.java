package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's PushAgent (push is a service that is not rebuilt here; its AAR's
 * native code cannot load): one agent per application.
 */
public class PushAgent {

    private static PushAgent instance;
    private Context context;

    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * The push service delivers a custom message: it goes to the app's message handler, if one is
     * set.
     */
    public void deliverCustomMessage(UMessage message) {
        if (messageHandler != null) {
            messageHandler.dealWithCustomMessage(context, message);
        }
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        instance.context = context.getApplicationContext();  // the process's one application
        return instance;
    }

    /** An app start, which the real agent reports to its statistics: nothing to report to here. */
    public void onAppStart() {
    }

    /**
     * The device token the push service handed this device; null, as no push service registers
     * the device here.
     */
    public String getRegistrationId() {
        return null;
    }
}
