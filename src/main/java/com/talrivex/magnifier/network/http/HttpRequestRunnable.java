/*
 * Performs a blocking form POST on whichever thread runs it and reports the outcome as an Android
 * Handler message. run builds the URL from the path through ApiConfig and calls the static post.
 * It then sends one message: what 1 with the body text as obj, or what 0 when post throws an
 * IOException. post URL-encodes the pairs as UTF-8, uses 15-second timeouts, treats any status of
 * 400 or above as an IOException, and reads the whole body into a string.
 */
package com.talrivex.magnifier.network.http;

import android.os.Handler;
import android.os.Message;

import com.talrivex.magnifier.config.ApiConfig;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 在当前线程把表单参数 POST 到服务器的某一路径（如 /user/login），把结果发给 handler：
 * 收到服务器返回时 what = 1、obj = 返回的文本；发送失败时 what = 0。
 */
public class HttpRequestRunnable implements Runnable {

    private static final int RESULT_OK = 1;
    private static final int RESULT_SEND_FAILED = 0;

    private final String path;
    private final List<? extends NameValuePair> params;
    private final Handler handler;

    public HttpRequestRunnable(String path, List<? extends NameValuePair> params, Handler handler) {
        this.path = path;
        this.params = params;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        try {
            msg.obj = post(ApiConfig.buildUrl(path), params);
            msg.what = RESULT_OK;
        } catch (IOException e) {
            msg.what = RESULT_SEND_FAILED;
        }
        // With a null handler the request still runs, and its result is discarded.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public static String post(String url, List<? extends NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // A pair with a null value is skipped rather than sent empty; for example [a=1,
                // b=null, c="x y"] encodes to a=1&c=x+y.
                if (pair.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Any status below 400 counts as success and its body is returned. A status of 400 or
            // above becomes an IOException, which run reports as what 0.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until end of stream. The whole body is kept in memory and
            // decoded as UTF-8 whatever charset the response declares.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on both the success path and the exception path, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
