/*
 * Posts a token and a futures id to the available-coupon endpoint and delivers the parsed
 * Response<List<Coupon>> to a RequestListener. The token comes either from the caller or, in the
 * one-argument constructor, from the UserSession singleton, read once at construction. A later
 * token change in the session therefore does not reach an existing instance. A response is
 * accepted only when it is non-null, successful and carries data. Any other response becomes an
 * error that reaches the listener through onFailure.
 */
package com.talrivex.magnifier.presenter;

import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponFetcher {

    private String token;
    private int futuresId;

    public CouponFetcher(int futuresId) {
        this.token = UserSession.getInstance().getToken();
        this.futuresId = futuresId;
    }

    public CouponFetcher(String token, int futuresId) {
        this.token = token;
        this.futuresId = futuresId;
    }

    public void fetch(final RequestListener<Response<List<Coupon>>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("futuresId", futuresId);

        RequestBuilder2.create(ApiConfig.buildUrl("/user/coupon/availableCouponList"))
                .method(Request.Method.POST)
                .type(new TypeToken<Response<List<Coupon>>>() {}.getType())
                .params(params)
                .callback(new RequestBuilder2.RequestCallback<Response<List<Coupon>>>() {

                    @Override
                    public void onStart(Request request) {
                        // The cast requires the started request to be a VolleyRequest. Any other
                        // request type throws ClassCastException here, before the listener's
                        // onRequestStart runs.
                        SimpleLogger.log("CouponsFetcher#fetch", ((cn.bvin.lib.module.net.volley.VolleyRequest) request).getRequestInfo());

                        if (callback != null) callback.onRequestStart(request);
                    }

                    @Override
                    public boolean isValid(Response<List<Coupon>> response) {
                        return (response != null
                                && response.isSuccess()
                                && response.getData() != null);
                    }

                    @Override
                    public VolleyError createError(Response<List<Coupon>> response) {
                        // A null response gets EmptyDataError. A non-null response that failed
                        // isValid gets ResponseError, including one that reports success but has
                        // null data.
                        VolleyError error = response != null ? new ResponseError(response) : new EmptyDataError(response);
                        return error;
                    }

                    @Override
                    public void onSuccess(Response<List<Coupon>> response) {
                        if (callback != null) callback.onRequestSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Non-Volley throwables are wrapped so the listener always receives a
                        // VolleyError.
                        VolleyError error2 = error instanceof VolleyError ? (VolleyError) error : new VolleyError(error);

                        if (callback != null) callback.onRequestFailure(error2);
                    }

                })
                .send();
    }
}
