/*
 * Collects a URL, form parameters, a response type, callbacks and an optional retry policy through
 * chained setters. build wraps them in one GsonRequest, and send queues it with RequestManager
 * under an optional tag. Parameters keep insertion order, and a repeated key keeps its last value.
 */
package com.talrivex.magnifier.network;

import cn.bvin.lib.module.net.volley.GsonRequest;
import cn.bvin.lib.module.net.volley.RequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 构造并发送一个 Volley 请求：默认 POST 表单参数，返回按 type 用 Gson 解析后交给 listener，失败交给 errorListener。
 * <pre>
 * new RequestBuilder&lt;Response&lt;X&gt;&gt;().url(url).addParam("token", token).type(type)
 *         .listener(listener).errorListener(errorListener).build().send(tag);
 * </pre>
 */
public class RequestBuilder<T> {

    /**
     * Final and never reassigned, so every request is a POST.
     */
    private final int method = Request.Method.POST;
    private String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private Type type;
    private Response.Listener<T> listener;
    private Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy;
    private Request<T> request;

    public RequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder<T> addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder<T> params(Map<String, ?> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public RequestBuilder<T> type(Type type) {
        this.type = type;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RequestBuilder<T> listener(Response.Listener<?> listener) {
        // Takes a listener of any type argument and casts it unchecked to T, so the caller must
        // make it match the type passed to type().
        this.listener = (Response.Listener<T>) listener;
        return this;
    }

    public RequestBuilder<T> errorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public RequestBuilder<T> retryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RequestBuilder<T> build() {
        // Takes the current url, type and callbacks into a new request; values set after build
        // reach a request only if build runs again.
        request = new GsonRequest<T>(method, url, params, type, listener, errorListener);
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }
        return this;
    }

    /**
     * 发出请求，不带 tag。
     */
    public void send() {
        send(null);
    }

    /**
     * 发出请求；tag 用于 RequestManager.cancelAll(tag) 取消。
     */
    public void send(Object tag) {
        // send builds the request if needed, so calling build() first is optional.
        if (request == null) {
            build();
        }
        RequestManager.addRequest(request, tag);
    }
}
