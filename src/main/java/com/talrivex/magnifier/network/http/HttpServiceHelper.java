/*
 * Starts a new thread for each call to run HttpRequestRunnable, so sendRequest returns at once and
 * the result arrives later as a message on the given handler.
 */
package com.talrivex.magnifier.network.http;

import android.os.Handler;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 在后台线程把表单参数 POST 到服务器的某一路径，结果按 HttpRequestRunnable 的约定发给 handler。
 */
public class HttpServiceHelper {

    public void sendRequest(String path, List<? extends NameValuePair> params, Handler handler) {
        new Thread(new HttpRequestRunnable(path, params, handler)).start();
    }
}
