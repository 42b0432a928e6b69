/*
 * Builds a POST asking the server to send an SMS code to a phone number, on a path chosen by the
 * caller, with an optional token. The request is only built and the caller queues it. Since no
 * callback is set, RequestBuilder2 hands every parsed reply to the listener and every error to the
 * same object as errorListener.
 */
package com.talrivex.magnifier.presenter;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.RequestBuilder2;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求给某手机号发送短信验证码（注册、绑定手机、找回密码各用一个接口路径）。
 * 回复为 Response&lt;String&gt;，交给页面自己的 listener / errorListener。
 */
public class SmsRequest {

    private final String path;
    private final Map<String, Object> params = new HashMap<>();

    public SmsRequest(String path, String phone) {
        this.path = path;
        params.put("tele", phone);
    }

    public SmsRequest(String path, String phone, String token) {
        this(path, phone);
        params.put("token", token);
    }

    public <L extends Listener & ErrorListener> Request build(L listener) {
        return RequestBuilder2.create(ApiConfig.buildUrl(path))
                .method(Request.Method.POST)
                .params(params)
                .type(new TypeToken<Response<String>>() {
                }.getType())
                .listener(listener)
                .errorListener(listener)
                .build();
    }
}
