/*
 * Asks the server for the user's real-name check result and stores it in the UserSession singleton
 * before notifying the caller. The token goes into a parameter map at construction, taken from the
 * argument or from the session. Every check sends that same map. A response counts only when it is
 * non-null, successful and carries data. A failure goes both to a SimpleErrorListener and to the
 * callback.
 */
package com.talrivex.magnifier.presenter;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

public class RealNameChecker {

    /**
     * Filled once by a constructor and reused by each check, so the token is never re-read from
     * the session.
     */
    private Map<String, Object> params = new HashMap<>();

    public RealNameChecker() {
        params.put("token", UserSession.getInstance().getToken());
    }

    public RealNameChecker(String token) {
        params.put("token", token);
    }

    public void check(final RequestListener<Response<CheckUsername>> callback) {
        RequestBuilder2.create(ApiConfig.buildUrl(ApiConfig.ApiURL.CHECK_USERNAME))
                .method(Request.Method.POST)
                .params(params)
                .type(new TypeToken<Response<CheckUsername>>() {}.getType())
                .callback(new RequestBuilder2.RequestCallback<Response<CheckUsername>>() {

                    @Override
                    public void onStart(Request request) {
                        if (callback != null) callback.onRequestStart(request);
                    }

                    @Override
                    public boolean isValid(Response<CheckUsername> response) {
                        return (response != null
                                && response.isSuccess()
                                && response.getData() != null);
                    }

                    @Override
                    public VolleyError createError(Response<CheckUsername> response) {
                        // A null response gets EmptyDataError; a non-null response that was
                        // rejected gets ResponseError.
                        VolleyError error = response != null ? new ResponseError(response) : new EmptyDataError(response);
                        return error;
                    }

                    @Override
                    public void onSuccess(Response<CheckUsername> response) {
                        // Runs before the callback, so a listener that reads UserSession already
                        // sees the new result.
                        UserSession.getInstance().setUsernameCheck(response.getData());

                        if (callback != null) callback.onRequestSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        VolleyError error2 = error instanceof VolleyError ? (VolleyError) error : new VolleyError(error);
                        // The shared error listener gets the error even when a callback exists, so
                        // both of them see each failure.
                        new SimpleErrorListener(true).onErrorResponse(error2);

                        if (callback != null) callback.onRequestFailure(error2);
                    }
                })
                .send();
    }
}
