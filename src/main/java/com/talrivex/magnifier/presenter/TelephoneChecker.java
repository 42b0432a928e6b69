/*
 * Asks the server for the user's telephone check result and stores it in the UserSession singleton
 * before notifying the caller. The token is put into a parameter map once, at construction, and
 * each check sends that map to the host-prefixed CHECK_TELEPHONE path with flag(true) set on the
 * builder. A response counts only when it is non-null, successful and carries data. A failure goes
 * both to a SimpleErrorListener and to the callback.
 */
package com.talrivex.magnifier.presenter;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

public class TelephoneChecker {

    /**
     * Filled once by a constructor and reused by every check call.
     */
    private Map<String, Object> params = new HashMap<>();

    public TelephoneChecker() {
        params.put("token", UserSession.getInstance().getToken());
    }

    public TelephoneChecker(String token) {
        params.put("token", token);
    }

    public void check(final RequestListener<Response<CheckTelephone>> callback) {
        RequestBuilder2.create(ApiConfig.getHost() + ApiConfig.ApiURL.CHECK_TELEPHONE)
                .method(Request.Method.POST)
                .params(params)
                .type(new TypeToken<Response<CheckTelephone>>() {}.getType())
                .flag(true)
                .callback(new RequestBuilder2.RequestCallback<Response<CheckTelephone>>() {

                    @Override
                    public void onStart(Request request) {
                        if (callback != null) callback.onRequestStart(request);
                    }

                    @Override
                    public boolean isValid(Response<CheckTelephone> response) {
                        return (response != null && response.isSuccess() && response.getData() != null);
                    }

                    @Override
                    public VolleyError createError(Response<CheckTelephone> response) {
                        // A null response gets EmptyDataError; a non-null response that was
                        // rejected gets ResponseError.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    @Override
                    public void onSuccess(Response<CheckTelephone> response) {
                        // Runs before the callback, so a listener that reads UserSession already
                        // sees the new result.
                        UserSession.getInstance().setTelephoneCheck(response.getData());

                        if (callback != null) callback.onRequestSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        VolleyError error2 = error instanceof VolleyError ? (VolleyError) error : new VolleyError(error);
                        // Reported to the shared error listener in addition to the callback, not
                        // instead of it.
                        new SimpleErrorListener(true).onErrorResponse(error2);

                        if (callback != null) callback.onRequestFailure(error2);
                    }
                })
                .send();
	}
}
