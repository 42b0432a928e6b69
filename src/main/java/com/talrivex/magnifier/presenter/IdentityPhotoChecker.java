package com.talrivex.magnifier.presenter;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the identity photo status (0 pending, 1 approved, 2 failed) for a token and stores the
 * result in UserSession on success.
 */
public class IdentityPhotoChecker {

    private Map<String, Object> params = new HashMap<>();

    public IdentityPhotoChecker(String token) {
        params.put("token", token);
    }

    public void check(final RequestListener callback) {
        RequestBuilder2.create(ApiConfig.buildUrl("/user/user/checkImages"))
                .method(Request.Method.POST)
                .params(params)
                .type(new TypeToken<Response<AuthIdentityInfo>>() {}.getType())
                .callback(new RequestBuilder2.RequestCallback<Response<AuthIdentityInfo>>() {

                    @Override
                    public void onStart(Request request) {
                        if (callback != null) callback.onRequestStart(request);
                    }

                    @Override
                    public boolean isValid(Response<AuthIdentityInfo> response) {
                        return (response != null
                                && response.isSuccess()
                                && response.getData() != null);
                    }

                    @Override
                    public VolleyError createError(Response<AuthIdentityInfo> response) {
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    @Override
                    public void onSuccess(Response<AuthIdentityInfo> response) {
                        UserSession.getInstance().setIdentityInfo(response.getData());

                        if (callback != null) callback.onRequestSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        VolleyError error2 = error instanceof VolleyError ? (VolleyError) error : new VolleyError(error);

                        if (callback != null) callback.onRequestFailure(error2);
                    }
                })
                .send();
    }
}
