/*
 * Sends the push registration id together with the user's token to /user/user/updateUmengDeviceId,
 * through a lazily created singleton. update returns without sending when either value is empty,
 * so it has to be called again once both exist. The response is parsed as a plain Object and
 * ignored, and failures are only logged.
 */
package com.talrivex.magnifier.network.http;

import android.text.TextUtils;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.umeng.message.PushAgent;

/**
 * 登录后把本机的友盟推送设备号报给服务器，服务器据此向该用户推送消息。
 * 推送服务尚未给本机分配设备号或未登录时不报。
 */
public class UpdateUmengDeviceId {

    private static UpdateUmengDeviceId instance;

    public static synchronized UpdateUmengDeviceId getInstance() {
        if (instance == null) {
            instance = new UpdateUmengDeviceId();
        }
        return instance;
    }

    public void update() {
        String deviceId = PushAgent.getInstance(App.getAppContext()).getRegistrationId();
        String token = UserSession.getInstance().getToken();
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(token)) {
            return;
        }
        // terminalType is sent as the number 1, and the request has no success listener.
        new RequestBuilder<Object>().url(ApiConfig.buildUrl("/user/user/updateUmengDeviceId"))
                .addParam("token", token)
                .addParam("deviceId", deviceId)
                .addParam("terminalType", 1)
                .type(Object.class)
                .errorListener(new SimpleErrorListener(false))
                .build().send();
    }
}
