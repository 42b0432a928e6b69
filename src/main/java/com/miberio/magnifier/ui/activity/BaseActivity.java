/*
 * Supplies a common base for the app's data-bound activities: dialog helpers, a repeating timer,
 * keyboard show/hide detection, version checking and shared lifecycle work. Each resume records
 * the activity as the app's current one, registers a receiver for the relogin broadcast and checks
 * login expiry, and pause, stop and destroy undo that registration. A version check can start from
 * onCreate or from a subclass; the server's reply goes to handleVersionStatus, which picks the
 * dialog, the download or app exit. onError(int) sends the relogin broadcast that the resumed
 * activity's receiver turns into a session reset and a login prompt.
 */
package com.miberio.magnifier.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.ViewDataBinding;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bvin.lib.app.AppManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.listener.KeyboardListener;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.miberio.magnifier.dto.DCheckVersion;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.network.RequestBuilder;
import cn.bvin.lib.module.net.volley.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.service.DownloadService;
import com.qht.qht.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.wenen.miberio.lib_xandroid.ui.XBaseActivity;
import com.wenen.miberio.lib_xandroid.ui.ErrorCallback;
import com.miberio.magnifier.viewmodel.BaseViewModel;
import com.miberio.magnifier.utils.AppInfoUtil;
import com.miberio.magnifier.utils.Logger;
import com.miberio.magnifier.utils.NetworkReceiver;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.UpdateDialog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity<SV extends ViewDataBinding, VM extends BaseViewModel> extends XBaseActivity<SV
        , VM> implements ErrorCallback {
    /**
     * Version status codes compared against DCheckVersion.DataBean.getVersionStatus(); any other
     * value reaching handleVersionStatus matches no case, so nothing is shown.
     */
    protected static final int VERSION_LATEST = 0;
    protected static final int VERSION_FORCE_UPDATE = -1;
    protected static final int VERSION_OPTIONAL_UPDATE = 1;
    /**
     * The single active timer, replaced by startTimer and cancelled by cancelTimer, which
     * onDestroy calls.
     */
    private Timer timer;
    /**
     * Lets at most one relogin dialog be open: set false once the dialog is shown and back to true
     * only when its button is pressed.
     */
    private boolean showReloginDialog = true;
    private NetworkReceiver networkReceiver;

    /**
     * Registered in onResume and unregistered in onPause, so only the activity in the foreground
     * reacts to a relogin broadcast.
     */
    BroadcastReceiver reloginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.magnifier.talrivex.action.relogin")) {
                // clear session
                if (UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().clearSession();
                    if (showReloginDialog) {
                        // The dialog is not cancelable, so the user can only leave it through the
                        // button that opens login.
                        showDialogWithButtonCancelable(R.string.singe_login, R.string.re_login, new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        showReloginDialog = true;
                                        gotoLogin();
                                    }
                                }, false);
                    }
                    // Set after the branch, so later broadcasts in this activity skip the dialog
                    // until its button resets the flag.
                    showReloginDialog = false;
                }
            }
        }
    };

    /**
     * 停止定时器
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void gotoLogin() {
        // Used both by the relogin dialog and by the expiry check in onResume.
        LoginActivity.start(this, false, true);
    }

    private void clearCurrentActivity() {
        // The equality check matters because an older activity's onStop or onDestroy runs after
        // the next activity's onResume has already registered itself; clearing without the check
        // would erase the newer activity.
        if (this.equals(App.getInstance().getCurrentActivity())) {
            App.getInstance().setCurrentActivity(null);
        }
    }

    protected void showMessageDialog(int message) {
        showDialogWithButton(message, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void showDialogWithTwoButtons(int message, int positiveButtonText, int negativeButtonText, final
    DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener
            negativeButtonListener) {
        showDialogWithTwoButtonsCancelable(message, positiveButtonText, negativeButtonText, positiveButtonListener,
                negativeButtonListener, true);
    }

    public void showDialogWithTwoButtonsCancelable(int message, int positiveButtonText, int negativeButtonText, final
    DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener
                                                           negativeButtonListener, boolean isCancelable) {
        // A finishing activity cannot host a new window, so the dialog is skipped rather than
        // shown.
        if (!isFinishing()) {
            new MessageDialog.Builder(this).setMessage(message).setPositiveButton(positiveButtonText,
                    positiveButtonListener).setNegativeButton(negativeButtonText, negativeButtonListener)
                    .setCancelable(isCancelable).create().show();
        }
    }

    public void showDialogWithButton(int message, int buttonText, final DialogInterface.OnClickListener buttonListener) {
        showDialogWithButtonCancelable(message, buttonText, buttonListener, true);
    }

    public void showDialogWithButtonCancelable(int message, int buttonText, final DialogInterface
                                                       .OnClickListener buttonListener, boolean isCancelable) {
        if (!isFinishing()) {
            new MessageDialog.Builder(this).setMessage(message).setPositiveButton(buttonText, buttonListener)
                    .setCancelable(isCancelable).create().show();
        }
    }

    /**
     * Any earlier timer is cancelled first, so at most one task ticks per activity.
     */
    @Override
    protected void startTimer(final Handler handler, long delay, long period) {
        if (timer != null) {
            cancelTimer();
        }

        timer = new Timer();
        // TimerTask runs on the Timer's own background thread; sending an empty message with what
        // 0 moves the work onto the handler's thread, for example the main thread for UI updates.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }, delay, period);
    }

    /**
     * Only what codes 400, 401, 500 and 505 produce a dialog; any other code is ignored. For what
     * 500 with a null or empty obj, the default hint is shown; otherwise obj must be a String and
     * is shown as the message.
     */
    public void showErrorMessage(Message msg, String defaultHint) {
        switch (msg.what) {
            case 400:
            case 401:
            case 500:
            case 505:
                showStringDialogPositive(TextUtils.isEmpty((String) msg.obj) ? defaultHint : (String) msg.obj);
                break;
        }
    }

    protected void showViewDialog(View view) {
        showViewDialogWithButton(view, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    protected void showViewDialogWithTwoButtons(View view, int positiveButtonText, int negativeButtonText, final
    DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener
                                                        negativeButtonListener) {
        showViewDialogWithTwoButtonsCancelable(view, positiveButtonText, negativeButtonText, positiveButtonListener,
                negativeButtonListener, true);
    }

    protected void showViewDialogWithTwoButtonsCancelable(View view, int positiveButtonText, int negativeButtonText, final
    DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener
                                                                  negativeButtonListener, boolean isCancelable) {
        if (!isFinishing()) {
            new MessageDialog.Builder(this).setView(view).setPositiveButton(positiveButtonText, positiveButtonListener)
                    .setNegativeButton(negativeButtonText, negativeButtonListener).setCancelable(isCancelable)
                    .create().show();
        }
    }

    /**
     * Unlike the other view dialogs, this variant never calls setCancelable.
     */
    protected void showViewDialogWithButton(View view, int buttonText, final DialogInterface.OnClickListener
            buttonListener) {
        if (!isFinishing()) {
            new MessageDialog.Builder(this).setView(view).setPositiveButton(buttonText, buttonListener).create().show();
        }
    }

    protected void showViewDialogWithButtonCancelable(View view, int buttonText, final DialogInterface.OnClickListener
            buttonListener, boolean isCancelable) {
        if (!isFinishing()) {
            new MessageDialog.Builder(this).setView(view).setPositiveButton(buttonText, buttonListener)
                    .setCancelable(isCancelable).create().show();
        }
    }

    /**
     * Shared by the layout listener so callbacks fire only on changes; repeated layouts while the
     * keyboard stays open do not call onKeyboardShown again.
     */
    private boolean keyboardVisible = false;

    /**
     * 监听键盘状态
     */
    public final void addKeyboardListener(final KeyboardListener listener) {
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The listener is never removed, so each call adds another one for the life of the view
        // tree.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the root view's height with the content area's height. For example, a
                // 1920-pixel root with content shrunk to 1100 gives 820, above the 100-pixel
                // threshold, so the keyboard counts as shown; with no keyboard the difference is
                // only the system bars.
                int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
                if (heightDiff > 100) {
                    if (!keyboardVisible && listener != null) {
                        listener.onKeyboardShown();
                    }
                    keyboardVisible = true;
                } else {
                    if (keyboardVisible) {
                        if (listener != null) {
                            listener.onKeyboardHidden();
                        }
                    }
                    keyboardVisible = false;
                }
            }
        });
    }

    /**
     * @param showLatestTip 为true代表是用户点击的更新，当版本为最新时提示;
     *                      为false代表正常检查的状态
     */
    protected void handleVersionStatus(final DCheckVersion.DataBean data, final boolean showLatestTip) {
        Logger.log(data.toString());
        // The force-update case has no break: it turns the update prompt preference back on and
        // falls into the optional case, so its dialog always shows even after the user chose to
        // hide prompts.
        switch (data.getVersionStatus()) {
            case VERSION_FORCE_UPDATE:
                AppPrefs.getInstance().setUpdatePromptEnabled(true);
            case VERSION_OPTIONAL_UPDATE:
                // An optional update found by an automatic check is shown only while the prompt
                // preference is on; a check the user started always shows it. For example, status
                // 1, showLatestTip false and prompt disabled means nothing is shown.
                if (AppPrefs.getInstance().isUpdatePromptEnabled() || showLatestTip) {
                    View view = LayoutInflater.from(this).inflate(R.layout
                            .dialog_update_version, null);
                    TextView txDesc = (TextView) view.findViewById(R.id.tv_update_log);
                    txDesc.setText(TextUtils.isEmpty(data.getDesc()) ? "有最新版本可以下载！" : data.getDesc());
                    final CheckBox checkBox = (CheckBox) view.findViewById(R.id.umeng_update_id_check);
                    // The checkbox that lets the user hide prompts appears only for an optional
                    // update found by an automatic check; forced updates and user-started checks
                    // hide it.
                    checkBox.setVisibility(data.getVersionStatus() == VERSION_OPTIONAL_UPDATE && !showLatestTip ? View.VISIBLE : View.GONE);

                    ((TextView) view.findViewById(R.id.tv_update_title)).setText(data.getVersionStatus() == VERSION_FORCE_UPDATE ? R.string.update_title1 : R.string.update_title2);

                    // Passed false for isCancelable, so the user must press one of the two
                    // buttons; for a forced update the negative button exits the app.
                    showViewDialogWithTwoButtonsCancelable(view, R.string.update_immediately, data
                                    .getVersionStatus() == VERSION_FORCE_UPDATE ? R.string.update_confirm :
                                    R.string.NotNow,
                            new DialogInterface.OnClickListener
                                    () {
                                @Override
                                public void onClick(DialogInterface
                                                            dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(App
                                            .getAppContext(),
                                            DownloadService
                                                    .class);
                                    // DownloadService reads the package address from the "apk_url"
                                    // extra; the service is started with the application context,
                                    // so the download does not depend on this activity staying
                                    // alive.
                                    intent.putExtra("apk_url",
                                            data.getUrl());
                                    App.getAppContext().startService(intent);
                                    new UpdateDialog(BaseActivity
                                            .this).show();
                                }
                            },
                            new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick
                                        (DialogInterface dialog,
                                         int which) {
                                    dialog.dismiss();
                                    // On a forced update, declining exits the whole app through
                                    // AppManager instead of just closing the dialog.
                                    if (data.getVersionStatus() == VERSION_FORCE_UPDATE) {
                                        AppManager.getInstance().exitApp((Context) BaseActivity.this);
                                    } else {
                                        // Ticking the checkbox stores false, which stops later
                                        // automatic checks from showing optional updates until a
                                        // forced update turns the preference back on.
                                        AppPrefs.getInstance().setUpdatePromptEnabled(!checkBox.isChecked());//记住用户选择
                                    }
                                }
                            },
                            false);
                }
                break;
            case VERSION_LATEST:
                // An up-to-date result is reported only when the user asked for the check;
                // automatic checks stay silent.
                if (showLatestTip) {
                    showStringDialogWithButton("您目前的版本已是最新版本", R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    protected void showStringDialogWithTwoButtons(String message, int positiveButtonText, int negativeButtonText, final
    DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener
                                                          negativeButtonListener, boolean isCancelable) {
        // Unlike the resource-id helpers, the String variants show nothing when the message is
        // null or empty.
        if (!isFinishing() && !TextUtils.isEmpty(message)) {
            new MessageDialog.Builder(this).setMessage(message).setPositiveButton(positiveButtonText,
                    positiveButtonListener).setNegativeButton(negativeButtonText, negativeButtonListener)
                    .setCancelable(isCancelable).create().show();
        }
    }

    protected void showStringDialogWithButton(String message, int buttonText, final DialogInterface
            .OnClickListener buttonListener) {
        showStringDialogWithButtonCancelable(message, buttonText, buttonListener, true);
    }

    protected void showStringDialogWithButtonCancelable(String message, int buttonText, final DialogInterface
            .OnClickListener buttonListener, boolean isCancelable) {
        if (!isFinishing() && !TextUtils.isEmpty(message)) {
            new MessageDialog.Builder(this).setMessage(message).setCancelable(isCancelable)
                    .setPositiveButton(buttonText, buttonListener).create().show();
        }
    }

    /**
     * @param showLatestTip 为true代表是用户点击的更新，当版本为最新时提示;
     *                      为false代表正常逻辑检查的状态
     */
    protected void checkVersion(final boolean showLatestTip) {
        // The progress dialog is dismissed on both the success and the error path; a response that
        // fails isSuccess() or has no data just closes it without any message.
        ProgressDialog.showProgress(this);
        // The request is sent under getTag(), so RequestManager.cancelAll in onStop drops a check
        // still running when the activity stops.
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<DCheckVersion.DataBean>>()
                .url(ApiConfig.buildUrl("/user/checkVersion"))
                .addParam("version", AppInfoUtil.getVersionName(this))
                .addParam("packageName", "com.qht.qht")
                .addParam("terminalType", 1)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<DCheckVersion.DataBean>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<DCheckVersion.DataBean>>() {
                    @Override
                    public void onResponse(final com.talrivex.magnifier.model.newmodel.Response<DCheckVersion.DataBean> response) {
                        ProgressDialog.dismissProgress();
                        if (response.isSuccess() && response.hasData()) {
                            handleVersionStatus(response.getData(), showLatestTip);
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ProgressDialog.dismissProgress();
                // After the progress is dismissed, SimpleErrorListener's own error handling still
                // runs.
                super.onErrorResponse(volleyError);
            }
        }).build().send(getTag());
    }

    @Override
    protected String getTag() {
        // Uses the simple class name, so every instance of one activity class shares a tag, and
        // cancelAll with it cancels requests from all of them.
        return this.getClass().getSimpleName();
    }

    protected void showStringDialogPositive(String message) {
        showStringDialogWithButtonCancelable(message, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * Has the public void method(View) signature that a layout's onClick attribute needs.
     */
    public void backBtnListener(View view) {
        finish();
    }

    /**
     * 注册网络连接状态监听
     */
    protected void registerNetworkReceiver() {
        // A new receiver replaces the field on each call, so register and unregister calls need to
        // be paired.
        networkReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * 取消网络连接状态监听
     */
    protected void unregisterNetworkReceiver() {
        // Skips the call when registerNetworkReceiver was never called.
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
    }

    protected void openCashRegister() {
        WebActivity.openCashCommodityRegister(this);
    }

    public void showNetworkErrorTip() {
        ToastUtil.show(R.string.network_error);
        ProgressDialog.dismissProgress();
    }

    public void showNetworkErrorToast() {
        ToastUtil.show(R.string.network_error);
        ProgressDialog.dismissProgress();
    }

    public void showNotLoginDialog() {
        new MessageDialog.Builder(this).setMessage(R.string.not_login_tip).setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginActivity.start(BaseActivity.this);
            }
        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    protected void showComingSoonDialog() {
        new MessageDialog.Builder(this).setMessage(R.string.hall_coming_soon).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so share flows started from this activity receive
        // their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode,
                data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();

        // The pending flag is cleared as soon as the request is sent, not when a reply arrives, so
        // a failed check is retried only when isVersionCheckDue() reports true.
        if (AppPrefs.getInstance().isVersionCheckPending() || AppPrefs.getInstance().isVersionCheckDue()) {
            checkVersion(false);
            AppPrefs.getInstance().setVersionCheckPending(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressDialog.dismissProgress();
        // Cancelling here stops the timer thread from sending messages to a handler of a destroyed
        // activity.
        cancelTimer();
        clearCurrentActivity();
    }

    @Override
    public void onError() {
        ProgressDialog.dismissProgress();
        ToastUtil.show("网络不佳，请重试！");
    }

    /**
     * Code 41022 is turned into the relogin broadcast, which the resumed activity's
     * reloginReceiver handles; every other code gets the generic network toast.
     */
    @Override
    public void onError(int code) {
        super.onError(code);
        if (code == 41022) {
            Intent intent = new Intent();
            intent.setAction("com.magnifier.talrivex.action.relogin");
            sendBroadcast(intent);
        } else {
            ToastUtil.show("网络不佳，请重试！");
        }
    }

    @Override
    public void onError(String msg) {
        ProgressDialog.dismissProgress();
        ToastUtil.show(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registerReceiver call in onResume; each resume registers once and each
        // pause unregisters once.
        unregisterReceiver(reloginReceiver);
        MobclickAgent.onPause(this);
        clearCurrentActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before anything else in onResume so app code looking for the current activity sees
        // this one while it is in the foreground.
        App.getInstance().setCurrentActivity(this);
        CommodityUser.update(20);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.magnifier.talrivex.action.relogin");
        // From API 33, a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, and sendBroadcast in
        // onError(int) comes from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(reloginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reloginReceiver, filter);
        }
        MobclickAgent.onResume(this);

        // 检查登录状态
        if (UserSession.getInstance().isLoggedIn()) {
            // Only a logged-in session is checked for expiry; an expired one is cleared and the
            // login screen opened on each resume.
            if (AppPrefs.getInstance().isLoginExpired()) {
                UserSession.getInstance().clearSession();
                gotoLogin();
            }
        }
        // Records this class as the last activity with false and the time of the resume.
        AppPrefs.getInstance().saveActivityState(getClass().getName(), false, System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The state is rewritten with true only if no other activity has recorded itself since
        // this one resumed, so a newer activity's entry is not overwritten.
        if (AppPrefs.getInstance().getLastActivityName().equals(getClass().getName())) {
            AppPrefs.getInstance().saveActivityState(getClass().getName(), true, System.currentTimeMillis());
        }
        // Cancels requests still running under this class's tag, such as a version check, once the
        // activity is no longer visible.
        RequestManager.cancelAll(getTag());

        clearCurrentActivity();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Only delegates to XBaseActivity's setContentView; the @LayoutRes annotation keeps the
        // argument checked as a layout resource.
        super.setContentView(layoutResID);
    }
}
