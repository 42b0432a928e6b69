/*
 * Handles Volley failures by always logging the error. When showToast is set, which the
 * no-argument constructor does, it also toasts either a ResponseError's message or a fixed
 * retry-network text.
 */
package com.talrivex.magnifier.network;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.request.ResponseError;

/**
 * 请求失败的默认处理：记录日志，并（默认）弹出提示。服务器的失败结果提示服务器给的信息，其余提示网络不佳。
 */
public class SimpleErrorListener implements Response.ErrorListener {

    private final boolean showToast;

    public SimpleErrorListener() {
        this(true);
    }

    public SimpleErrorListener(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w("SimpleErrorListener", String.valueOf(error));
        if (showToast) {
            String message = null;
            // Only a ResponseError's message is shown to the user. Every other VolleyError, and a
            // ResponseError with an empty message, gets the fixed text.
            if (error instanceof ResponseError) {
                message = error.getMessage();
            }
            if (TextUtils.isEmpty(message)) {
                message = "网络不佳，请重试！";
            }
            Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
