/*
 * Base for controllers that send a request off-thread and report back through a Handler. Both the
 * activity and the controller are held only weakly, so a pending reply keeps neither alive.
 */
package com.talrivex.magnifier.controller;

import android.os.Handler;
import android.os.Message;

import com.talrivex.magnifier.activity.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class HttpController {

    protected WeakReference<BaseActivity> activityRef;

    public HttpController(BaseActivity activty) {
        activityRef = new WeakReference<BaseActivity>(activty);
    }

    public abstract void onMessage(Message msg);

    /**
     * Drops the message silently if it is null or the controller has been collected; otherwise
     * onMessage runs on this handler's thread.
     */
    public static class ControllerHandler extends Handler {
        WeakReference<HttpController> controllerRef;

        public ControllerHandler(HttpController controller) {
            controllerRef = new WeakReference<HttpController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            HttpController controller = controllerRef.get();
            if (msg != null && controller != null) {
                controller.onMessage(msg);
            }
        }
    }
}
