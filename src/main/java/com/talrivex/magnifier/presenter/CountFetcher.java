/*
 * Posts the stored token to a count endpoint and hands the parsed Response<Count> to a
 * RequestListener. The constructor settles the absolute URL once. fetch builds a POST through
 * RequestBuilder2 whose callback accepts any non-null response that reports success, builds a
 * ResponseError for any other, and forwards start, success and failure to the listener whenever
 * the listener is not null.
 */
package com.talrivex.magnifier.presenter;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询数目信息
 */
public class CountFetcher {

    /**
     * Absolute request URL fixed by the constructor; a relative path is prefixed with the API
     * host, e.g. "/x/count" becomes host + "/x/count".
     */
    private String url;
    private String token;

    public CountFetcher(String url, String token) {
        this.token = token;

        // A URL that already begins with the host is kept unchanged, so the host is never prefixed
        // twice.
        if (url.startsWith(ApiConfig.getHost())) {
            this.url = url;
        } else if (url.startsWith(ApiConfig.getHost())) {
            this.url = url;
        } else {
            this.url = ApiConfig.getHost() + url;
        }
    }

    public void fetch(final RequestListener<Response<Count>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", this.token);

        // The anonymous TypeToken subclass keeps the full generic type Response<Count>, which a
        // plain class literal would lose to erasure.
        Type responseType = new TypeToken<Response<Count>>() {
        }.getType();

        RequestBuilder2.create(this.url)
                .method(Request.Method.POST)
                .params(params)
                .type(responseType)
                .callback(new RequestBuilder2.RequestCallback<Response<Count>>() {

                    @Override
                    public void onStart(Request request) {
                        if (callback != null) callback.onRequestStart(request);
                    }

                    @Override
                    public boolean isValid(Response<Count> response) {
                        // A successful response passes even when its data is null, so a success
                        // callback may receive empty data.
                        return (response != null
                                && response.isSuccess());
                    }

                    @Override
                    public VolleyError createError(Response<Count> response) {
                        VolleyError error = new ResponseError(response);
                        return error;
                    }

                    @Override
                    public void onSuccess(Response<Count> response) {
                        if (callback != null) callback.onRequestSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (callback != null) {
                            // Any throwable that is not a VolleyError is wrapped, so the listener
                            // always receives a VolleyError.
                            if (error instanceof VolleyError) {
                                callback.onRequestFailure((VolleyError) error);
                            } else {
                                callback.onRequestFailure(new VolleyError(error));
                            }
                        }
                    }

                })
                .send();
    }
}
