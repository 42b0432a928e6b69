/*
 * Gives every view model one way to call the network. request runs an Observable on the IO
 * scheduler and delivers results to the subscriber on the Android main thread. The subscribers
 * then report back through the BaseView passed to the constructor. CodeSubscriber turns a response
 * code into onResponse or onError(code), with an onSuccess hook that lets subclasses update their
 * own state first. loadHostConfig and loadAccountInfo are two shared requests built this way.
 */
package com.miberio.magnifier.viewmodel;

import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.dto.DHostTxt;
import com.miberio.magnifier.network.HttpClient;
import com.talrivex.magnifier.controller.UserSession;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.wenen.miberio.lib_xandroid.ui.BaseView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视图模型基类：在后台线程请求接口，在主线程把返回交给构造时传入的视图（onResponse / onError）。
 */
public class BaseViewModel {

    private static final int CODE_SUCCESS = 200;

    protected BaseView view;

    public BaseViewModel(BaseView view) {
        this.view = view;
    }

    public BaseView getView() {
        return view;
    }

    /**
     * 在后台线程请求，在主线程交给 subscriber
     */
    protected <T> Subscription request(Observable<T> observable, Subscriber<T> subscriber) {
        // The returned Subscription lets the caller unsubscribe, for example when the page goes
        // away, so that late results are not delivered.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 请求失败时 onError()；返回码 200 时先 onSuccess 再 onResponse，其余 onError(返回码)
     */
    protected abstract class CodeSubscriber<T extends XDTO> extends Subscriber<T> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            view.onError();
        }

        @Override
        public void onNext(T dto) {
            // onSuccess runs before view.onResponse, so fields a subclass sets there are already
            // current when the view reads them; a network failure reaches the view as onError()
            // without a code.
            if (codeOf(dto) == CODE_SUCCESS) {
                onSuccess(dto);
                view.onResponse(dto);
            } else {
                view.onError(codeOf(dto));
            }
        }

        protected abstract int codeOf(T dto);

        protected void onSuccess(T dto) {
        }
    }

    /**
     * 加载服务器下发的接口地址
     */
    public Subscription loadHostConfig() {
        return request(HttpClient.Builder.create().getHostConfig(), new Subscriber<DHostTxt>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onError();
                    }

                    @Override
                    public void onNext(DHostTxt hostTxt) {
                        // A response without a domain counts as a failure.
                        if (hostTxt == null || hostTxt.domain == null) {
                            view.onError();
                        } else {
                            view.onResponse(hostTxt);
                        }
                    }
                });
    }

    /**
     * 加载当前用户的资金账户信息
     */
    public Subscription loadAccountInfo() {
        return request(HttpClient.Builder.create().getAccountsInfo(UserSession.getInstance().getToken()),
                new CodeSubscriber<DAccountInfo>() {
                    @Override
                    protected int codeOf(DAccountInfo accountInfo) {
                        return accountInfo.getCode();
                    }
                });
    }
}
