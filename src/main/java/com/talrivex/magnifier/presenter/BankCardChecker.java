package com.talrivex.magnifier.presenter;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询用户绑定的银行卡（status 0 未绑定，1 已绑定），成功时存入 UserSession。
 */
public class BankCardChecker {

    private Map<String, Object> params = new HashMap<>();

    public BankCardChecker() {
        // The token is read from the session at construction, not when check runs.
        params.put("token", UserSession.getInstance().getToken2());
    }

    public void check(final RequestListener<Response<CheckBankCard>> callback) {
        RequestBuilder2.create(ApiConfig.buildUrl("/user/user/checkBankCard"))
                .method(Request.Method.POST)
                .params(params)
                .type(new TypeToken<Response<CheckBankCard>>() {}.getType())
                .callback(new RequestBuilder2.RequestCallback<Response<CheckBankCard>>() {

                    @Override
                    public void onStart(Request request) {
                        if (callback != null) callback.onRequestStart(request);
                    }

                    @Override
                    public boolean isValid(Response<CheckBankCard> response) {
                        // Data must be non-null, because onSuccess passes getData() to
                        // UserSession.
                        return (response != null && response.isSuccess() && response.getData() != null);
                    }

                    @Override
                    public VolleyError createError(Response<CheckBankCard> response) {
                        // A null response gives EmptyDataError. Otherwise the server response is
                        // wrapped in ResponseError.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    @Override
                    public void onSuccess(Response<CheckBankCard> response) {
                        // The session is updated before the callback, so the callback sees the
                        // stored result.
                        CheckBankCard card = response.getData();
                        UserSession.getInstance().setBankCardCheck(card);
                        UserSession.getInstance().setBankName(card.getBankName());
                        UserSession.getInstance().setBankNum(card.getBankNum());

                        if (callback != null) callback.onRequestSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        VolleyError error2 = error instanceof VolleyError ? (VolleyError) error : new VolleyError(error);
                        // The error is always shown through SimpleErrorListener, whether or not a
                        // callback exists.
                        new SimpleErrorListener(true).onErrorResponse(error2);

                        if (callback != null) callback.onRequestFailure(error2);
                    }
                })
                .send();
	}
}
