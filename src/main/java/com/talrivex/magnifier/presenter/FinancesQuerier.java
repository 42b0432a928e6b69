/*
 * Fetches the user's finances with the session token through an RxJava call that runs on the io
 * scheduler and delivers on the main thread. A result with non-null data is stored in UserSession
 * before the optional listener is told. An error leaves the session untouched and is passed to the
 * listener wrapped in a VolleyError.
 */
package com.talrivex.magnifier.presenter;

import com.miberio.magnifier.dto.DFinancy;
import com.miberio.magnifier.network.HttpClient;
import com.talrivex.magnifier.controller.UserSession;

import cn.bvin.lib.module.net.RequestListener;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 重新查询用户资金，结果存入 UserSession（余额、提现页在 onStart 里比较后刷新显示）。
 */
public class FinancesQuerier {

    /**
     * listener 可为 null。
     */
    public void query(final RequestListener<DFinancy> listener) {
        // The token is read when query is called, not when the request goes out.
        HttpClient.Builder.create().getFinancy(UserSession.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DFinancy>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(DFinancy dFinancy) {
                        // The listener is called even when the result or its data is null, so
                        // listeners must handle a null result.
                        if (dFinancy != null && dFinancy.getData() != null) {
                            UserSession.getInstance().setFinanceData(dFinancy.getData());
                        }
                        if (listener != null) listener.onRequestSuccess(dFinancy);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any Throwable is wrapped, so the listener always receives a VolleyError.
                        if (listener != null) listener.onRequestFailure(new com.android.volley.VolleyError(throwable));
                    }
                });
    }
}
