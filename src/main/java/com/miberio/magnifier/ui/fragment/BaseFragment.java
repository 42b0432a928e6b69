/*
 * Base class for the app's data-bound fragments. It stores the binding and view model that
 * subclasses set, collects Rx subscriptions and unsubscribes them all in onDestroy, and cancels
 * tagged Volley requests in onStop. It can also run a Timer that sends empty messages to a
 * Handler. The dialog helpers all build a MessageDialog and skip showing it once the host Activity
 * is gone or finishing. The three onError callbacks close the progress dialog before telling the
 * user what went wrong.
 */
package com.miberio.magnifier.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.bvin.lib.module.net.volley.RequestManager;

import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.viewmodel.BaseViewModel;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.wenen.miberio.lib_xandroid.ui.BaseView;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment 基类：持有页面的数据绑定与视图模型，管理请求的订阅（页面销毁时取消），
 * 提供提示框、定时任务和请求出错时的默认处理。
 */
public abstract class BaseFragment<SV extends ViewDataBinding, VM extends BaseViewModel> extends Fragment implements BaseView {

    /**
     * Set by subclasses through setBindingView; null until then.
     */
    private SV bindingView;
    private VM viewModel;
    /**
     * Created on the first addSubscription, so it stays null for fragments that never subscribe.
     */
    private CompositeSubscription compositeSubscription;
    private Timer timer;

    public SV getBindingView() {
        return bindingView;
    }

    public void setBindingView(SV bindingView) {
        this.bindingView = bindingView;
    }

    public VM getViewModel() {
        return viewModel;
    }

    public void setViewModel(VM viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * After onDestroy has unsubscribed the composite, RxJava unsubscribes anything added to it
     * right away, so late requests are dropped.
     */
    public void addSubscription(Subscription subscription) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }

    /**
     * The simple class name serves as the Volley tag, so all instances of one fragment class share
     * it, and onStop in one cancels the tagged requests of the others.
     */
    protected String getRequestTag() {
        return getClass().getSimpleName();
    }

    protected boolean isLogin() {
        return UserSession.getInstance().isLoggedIn();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tagged requests are cancelled on every stop, not only on destroy, so a request still
        // running when the page leaves the screen delivers no response.
        RequestManager.cancelAll(getRequestTag());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        // Stopping the timer here keeps the TimerTask from messaging a Handler after the fragment
        // is destroyed.
        cancelTimer();
    }

    /**
     * 启动定时任务，延迟delay毫秒后，每隔period毫秒向handler发送一条空消息。已有计时器时先关闭。
     */
    protected void startScheduleJob(final Handler handler, long delay, long period) {
        // Cancelling first keeps at most one timer per fragment; calling with period 1000 and then
        // 5000 leaves only the 5000 ms schedule running.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    // Runs on the Timer's own thread; the Handler moves the work onto its own
                    // thread, and every tick carries what = 0.
                    handler.sendEmptyMessage(0);
                }
            }
        }, delay, period);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private boolean canShowDialog() {
        // A dialog is shown only while the host Activity exists and is not finishing, since a
        // dialog needs a live window.
        return getActivity() != null && !getActivity().isFinishing();
    }

    private DialogInterface.OnClickListener dismissListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    protected void showAlertDialog(int message) {
        // Resource-id messages default to a cancelable dialog whose positive button only dismisses
        // it.
        showAlertDialog(message, R.string.positive, dismissListener(), true);
    }

    protected void showAlertDialog(String message) {
        showAlertDialog(message, R.string.positive, dismissListener());
    }

    protected void showAlertDialog(int message, int positive, DialogInterface.OnClickListener positiveListener) {
        showAlertDialog(message, positive, positiveListener, true);
    }

    protected void showAlertDialog(int message, int positive, DialogInterface.OnClickListener positiveListener,
                                   boolean isCancelable) {
        if (canShowDialog()) {
            new MessageDialog.Builder(getActivity()).setMessage(message).setPositiveButton(positive, positiveListener)
                    .setCancelable(isCancelable).create().show();
        }
    }

    protected void showAlertDialog(String message, int positive, DialogInterface.OnClickListener positiveListener) {
        showAlertDialog(message, positive, positiveListener, true);
    }

    protected void showAlertDialog(String message, int positive, DialogInterface.OnClickListener positiveListener,
                                   boolean isCancelable) {
        // A null or empty string message shows nothing; the resource-id variants have no such
        // check.
        if (canShowDialog() && !TextUtils.isEmpty(message)) {
            new MessageDialog.Builder(getActivity()).setMessage(message).setPositiveButton(positive, positiveListener)
                    .setCancelable(isCancelable).create().show();
        }
    }

    protected void showAlertDialog(int message, int positive, int negative, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        showAlertDialog(message, positive, negative, positiveListener, negativeListener, true);
    }

    protected void showAlertDialog(int message, int positive, int negative, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener, boolean isCancelable) {
        if (canShowDialog()) {
            new MessageDialog.Builder(getActivity()).setMessage(message).setPositiveButton(positive, positiveListener)
                    .setNegativeButton(negative, negativeListener).setCancelable(isCancelable).create().show();
        }
    }

    protected void showAlertDialog(String message, int positive, int negative, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener, boolean isCancelable) {
        if (canShowDialog() && !TextUtils.isEmpty(message)) {
            new MessageDialog.Builder(getActivity()).setMessage(message).setPositiveButton(positive, positiveListener)
                    .setNegativeButton(negative, negativeListener).setCancelable(isCancelable).create().show();
        }
    }

    protected void showAlertDialog(View view, int positive, int negative, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener, boolean isCancelable) {
        if (canShowDialog()) {
            new MessageDialog.Builder(getActivity()).setView(view).setPositiveButton(positive, positiveListener)
                    .setNegativeButton(negative, negativeListener).setCancelable(isCancelable).create().show();
        }
    }

    public void showLoginFirstDialog() {
        // Confirming dismisses the dialog and then opens the login screen; the back button only
        // dismisses.
        showAlertDialog(R.string.not_login_tip, R.string.login, R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginActivity.start(getActivity());
            }
        }, dismissListener());
    }

    /**
     * 提示用户激活现金账户，确定后打开开户页
     */
    protected void showActivateDialog() {
        showAlertDialog(R.string.base_activate_tip, R.string.active_account, R.string.negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        WebActivity.openCashCommodityRegister(getActivity());
                    }
                }, dismissListener());
    }

    @Override
    public void onError() {
        // Every onError variant dismisses the progress dialog first, so a failed request does not
        // leave the spinner on screen.
        ProgressDialog.dismissProgress();
        ToastUtil.show("网络不佳，请重试！");
    }

    @Override
    public void onError(int code) {
        ProgressDialog.dismissProgress();
        // Code 41022 broadcasts the relogin action and shows no toast, and the broadcast is
        // skipped while detached; any other code gets the generic network message.
        if (code == 41022) {
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("com.magnifier.talrivex.action.relogin"));
            }
        } else {
            ToastUtil.show("网络不佳，请重试！");
        }
    }

    @Override
    public void onError(String msg) {
        ProgressDialog.dismissProgress();
        // The message is logged under the fragment's tag even when empty, but only a non-empty
        // message is shown as a toast.
        Log.w(getRequestTag(), "request failed: " + msg);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(msg);
        }
    }
}
