package com.wenen.miberio.lib_xandroid.ui;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.bvin.lib.app.ActivityStack;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Stand-in for the lib_xandroid base activity (an outside library no registry serves): the view
 * its view model reports to (subclasses handle onResponse); it holds the
 * screen's data binding and view model, keeps the Rx subscriptions of its requests and ends them
 * when the activity is destroyed, and runs a repeating timer that posts to a handler.
 */
public abstract class XBaseActivity<SV extends ViewDataBinding, VM> extends FragmentActivity implements BaseView {

    private SV binding;
    private VM viewModel;
    private CompositeSubscription subscriptions;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    public SV getBinding() {
        return binding;
    }

    public void setBinding(SV binding) {
        this.binding = binding;
    }

    public VM getViewModel() {
        return viewModel;
    }

    public void setViewModel(VM viewModel) {
        this.viewModel = viewModel;
    }

    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * After delay ms, and then every period ms, sends an empty message to the handler.
     */
    protected void startTimer(final Handler handler, long delay, long period) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, delay, period);
    }

    public void onError() {
        Log.w(getTag(), "request failed");
    }

    public void onError(int code) {
        Log.w(getTag(), "request failed, code " + code);
    }

    public void onError(String msg) {
        Log.w(getTag(), "request failed: " + msg);
    }
}
