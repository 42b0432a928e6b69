package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UmengMessageHandler (push is a service that is not rebuilt
 * here): the app's handler for the messages the push service delivers.
 */
public class UmengMessageHandler {

    /** A custom (not notification) message arrived. */
    public void dealWithCustomMessage(Context context, UMessage message) {
    }
}
