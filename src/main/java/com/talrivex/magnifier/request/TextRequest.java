/*
 * A Volley request whose reply body becomes a String using the charset from the Content-Type
 * header, or UTF-8 when none is given, and is handed to an optional listener.
 */
package com.talrivex.magnifier.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 返回纯文本的请求，未声明编码时按 UTF-8 读取。
 */
public class TextRequest extends Request<String> {

    private final Response.Listener<String> listener;

    public TextRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Cache headers are parsed so Volley can cache the text like any other reply.
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes a ParseError, which Volley delivers to the
            // errorListener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
