/*
 * Base screen for the app's activities. It ties lifecycle callbacks to session, analytics, request
 * and timer housekeeping, and offers shared helpers for dialogs, version checks, permissions and
 * keyboard detection. onResume registers a re-login receiver that onPause unregisters, so the two
 * calls must stay paired. onResume also logs the user out when the stored login has expired and
 * records this activity's state, which onStop updates only if it is still the last recorded one.
 * Requests sent under getRequestTag are cancelled in onStop, and the schedule timer is cancelled
 * in onDestroy. A version check started in onCreate runs through requestUpVersionInfo into
 * handlerVersionStatus, which decides which update dialog, if any, appears.
 */
package com.talrivex.magnifier.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bvin.lib.app.AppManager;
import cn.bvin.lib.app.RequestActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.listener.KeyboardListener;
import com.miberio.magnifier.dto.DCheckVersion;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.network.RequestBuilder;
import cn.bvin.lib.module.net.volley.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.service.DownloadService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.miberio.magnifier.utils.AppInfoUtil;
import com.miberio.magnifier.utils.Logger;
import com.miberio.magnifier.utils.NetworkReceiver;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.UpdateDialog;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity<T> extends RequestActivity<T> {
    /**
     * Created lazily by addSubscription and only unsubscribed by removeSubscription. It is never
     * reset to null, and an unsubscribed CompositeSubscription unsubscribes anything added to it
     * later at once.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Holds at most one running timer: startScheduleJob replaces it, and cancelTimer clears it,
     * including from onDestroy.
     */
    private Timer mTimer;
    // 网络状态监听
    private NetworkReceiver mNetworkReceiver;

    /**
     * Reacts to the app's re-login broadcast only while the user is logged in. It clears the
     * session and, unless a re-login dialog is already up, shows a non-cancelable dialog whose
     * button leads to the login screen.
     */
    BroadcastReceiver ReLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only this one action is added to the filter in onResume, so the action check matches
            // every broadcast that gets here.
            if (intent.getAction().equals("com.magnifier.talrivex.action.relogin") && UserSession.getInstance().isLoggedIn()) {
                UserSession.getInstance().clearSession();
                if (reLoginDialogIsDismiss) {
                    showAlertDialog(R.string.singe_login, R.string.re_login, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            reLoginDialogIsDismiss = true;
                            reLogin();
                        }
                    }, false);

                }
                // Set even when no dialog was shown, so the flag stays false until the open
                // dialog's button is pressed. Repeated broadcasts clear the session again but
                // never stack a second dialog.
                reLoginDialogIsDismiss = false;

            }
        }
    };

    /**
     * Starts true, so the first re-login broadcast may show its dialog.
     */
    private boolean reLoginDialogIsDismiss = true;// 重登提示框是否已经消失

    /**
     * Shared handler for a send failure: shows the network error toast and closes the progress
     * dialog, so no spinner is left on screen.
     */
    public void onEventHttpSendFailed() {
        ToastUtil.show(R.string.network_error);
        ProgressDialog.dismissProgress();
    }

    /**
     * Handled the same way as a send failure.
     */
    public void onEventHttpServerException() {
        ToastUtil.show(R.string.network_error);
        ProgressDialog.dismissProgress();
    }

    /**
     * Tag for every request this class sends and for the cancelAll in onStop. It is the simple
     * class name, so two live instances of the same subclass share a tag, and stopping one cancels
     * the other's requests.
     */
    protected String getRequestTag() {
        return getClass().getSimpleName();
    }

    /**
     * Used both by the re-login broadcast and by the expired-login check in onResume.
     */
    private void reLogin() {
        LoginActivity.start(this, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 统计应用启动数据
        PushAgent.getInstance(this).onAppStart();
        // A check runs when one was flagged as pending or the stored schedule says it is due. The
        // pending flag is cleared right after the request is sent.
        if (AppPrefs.getInstance().isVersionCheckPending() || AppPrefs.getInstance().isVersionCheckDue()) {
            // false selects the automatic path: an update dialog appears only if prompts are
            // enabled or the update is forced, and an up-to-date result shows nothing.
            requestUpVersionInfo(false);
            AppPrefs.getInstance().setVersionCheckPending(false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is closed through a static call, so this also covers a request still
        // in flight when the screen goes away.
        ProgressDialog.dismissProgress();
        // Stops any schedule job, so the timer thread no longer posts messages after the screen is
        // destroyed.
        cancelTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommodityUser.update(20);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.magnifier.talrivex.action.relogin");
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to broadcasts from this
        // app; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(ReLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ReLoginReceiver, filter);
        }
        MobclickAgent.onResume(this);
        // Covers a login that expired while the screen was away: the session is cleared and the
        // login screen is opened.
        if (UserSession.getInstance().isLoggedIn() && AppPrefs.getInstance().isLoginExpired()) {
            UserSession.getInstance().clearSession();
            reLogin();
        }
        // Records this class as the current screen, with flag false and the current time. When one
        // screen opens another, the new screen's onResume runs before the old screen's onStop,
        // which is why onStop checks the recorded name.
        AppPrefs.getInstance().saveActivityState(getClass().getName(), false, System.currentTimeMillis());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(ReLoginReceiver);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the screen still recorded as last may set the flag to true. This keeps an older
        // screen stopping behind a newer one from overwriting the newer one's record.
        if (AppPrefs.getInstance().getLastActivityName().equals(getClass().getName())) {
            AppPrefs.getInstance().saveActivityState(getClass().getName(), true, System.currentTimeMillis());
        }
        // Cancels every pending request sent with this class's tag, so no response callback runs
        // after the screen stops. requestUpVersionInfo sends under the same tag.
        RequestManager.cancelAll(getRequestTag());
    }

    /**
     * Adds the subscription to one composite, so removeSubscription can end them all together.
     */
    public void addSubscription(Subscription s) {
        if (this.mCompositeSubscription == null) {
            this.mCompositeSubscription = new CompositeSubscription();
        }
        this.mCompositeSubscription.add(s);
    }

    public void removeSubscription() {
        // Does nothing when no subscription was ever added or none remain in the composite.
        if (this.mCompositeSubscription != null && this.mCompositeSubscription.hasSubscriptions()) {
            this.mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * Public, with a single View parameter, so a layout can bind it through an onClick attribute.
     */
    public void backBtnListener(View v) {
        finish();
    }

    /**
     * One-button message dialog whose button only closes it; it stays cancelable through the
     * overload chain.
     */
    protected void showAlertDialog(int titleid) {
        showAlertDialog(titleid, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示提示框
     */
    protected void showAlertDialog(int title, int positive, DialogInterface.OnClickListener positiveListener) {
        // Defaults to cancelable.
        showAlertDialog(title, positive, positiveListener, true);
    }

    protected void showAlertDialog(int title, int positive, DialogInterface.OnClickListener positiveListener, boolean isCancelable) {
        // The isFinishing guard stops a dialog being shown on a window that is being torn down;
        // the guarded overloads below follow the same rule.
        if (!isFinishing()) {
            new MessageDialog.Builder(this).setMessage(title).setPositiveButton(positive, positiveListener).setCancelable(isCancelable).create().show();
        }
    }

    /**
     * The positive button opens the login screen; the negative button only closes the dialog.
     */
    public void showLoginFirstDialog() {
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

    /**
     * 显示提示框
     */
    public void showAlertDialog(int message, int positive, int negative, DialogInterface.OnClickListener positiveListener,
                                DialogInterface.OnClickListener negativeListener) {
        // Defaults to cancelable.
        showAlertDialog(message, positive, negative, positiveListener, negativeListener, true);
    }

    protected void showAlertDialog(int message, int positive, int negative, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener, boolean isCanceledOnTouchOutside) {
        // The last flag is passed to setCancelable.
        if (!isFinishing()) {
            new MessageDialog.Builder(this).setMessage(message).setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).setCancelable(isCanceledOnTouchOutside).create().show();
        }
    }


    /**
     * Custom-view dialog with a single button that only closes it.
     */
    protected void showAlertDialog(View v) {
        showAlertDialog(v, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 含按钮的自定义视图提示框,使用{@link MessageDialog.Builder#setContentView(View)}
     */
    protected void showAlertDialog(View v, int positive, int negative, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        // Defaults to cancelable.
        showAlertDialog(v, positive, negative, positiveListener, negativeListener, true);
    }

    /**
     * 含按钮的自定义视图提示框,使用{@link MessageDialog.Builder#setContentView(View)}
     */
    protected void showAlertDialog(View v, int positive, int negative, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener, boolean isCanceledOnTouchOutside) {
        if (!isFinishing()) {
            new MessageDialog.Builder(this).setView(v).setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).setCancelable(isCanceledOnTouchOutside).create().show();
        }
    }

    /**
     * 含按钮的自定义视图提示框,使用{@link MessageDialog.Builder#setContentView(View)}
     */
    protected void showAlertDialog(View v, int positive, DialogInterface.OnClickListener positiveListener) {
        if (!isFinishing()) {
            // Cancelability is left to the builder's default here.
            new MessageDialog.Builder(this).setView(v).setPositiveButton(positive, positiveListener).create().show();
        }
    }

    /**
     * 含按钮的自定义视图提示框,使用{@link MessageDialog.Builder#setContentView(View)}
     */
    protected void showAlertDialog(View v, int positive, DialogInterface.OnClickListener positiveListener,
                                   boolean isCanceledOnTouchOutside) {
        if (!isFinishing()) {
            new MessageDialog.Builder(this).setView(v).setPositiveButton(positive, positiveListener).setCancelable(isCanceledOnTouchOutside).create().show();
        }
    }

    /**
     * 显示提示框
     */
    protected void showAlertDialog(String message, int positive, DialogInterface.OnClickListener positiveListener) {
        // Defaults to cancelable.
        showAlertDialog(message, positive, positiveListener, true);
    }

    /**
     * 显示提示框
     */
    protected void showAlertDialog(String message, int positive, int negative, DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener, boolean isCanceledOnTouchOutside) {
        // A null or empty message shows nothing, since TextUtils.isEmpty is true for both.
        if (!isFinishing() && !TextUtils.isEmpty(message)) {
            new MessageDialog.Builder(this).setMessage(message).setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).setCancelable(
                    isCanceledOnTouchOutside).create().show();
        }
    }

    /**
     * 显示提示框
     */
    protected void showAlertDialog(String message, int positive, DialogInterface.OnClickListener positiveListener,
                                   boolean isCanceledOnTouchOutside) {
        if (!isFinishing() && !TextUtils.isEmpty(message)) {
            new MessageDialog.Builder(this).setMessage(message).setCancelable(isCanceledOnTouchOutside).setPositiveButton(positive, positiveListener).create().show();
        }
    }

    /**
     * 显示提示框
     */
    protected void showAlertDialog(String message) {
        // One-button cancelable text dialog; an empty message shows nothing.
        showAlertDialog(message, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * 提示功能还未开放
     */
    protected void showExceptedDialog() {
        // The only button just closes the notice.
        new MessageDialog.Builder(this).setMessage(R.string.hall_coming_soon).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Shows the server's message for status codes 400, 401, 500 and 505 when msg.obj holds a
     * non-empty string; other codes show nothing here. BuyOrderDetailActivity calls this before
     * its own handling.
     */
    public void processHttpResponse(Message msg, String url) {
        switch (msg.what) {
            case 400:
            case 401:
            case 500:
            case 505:
                // msg.obj is cast to String, so for these codes it must be a String or null; any
                // other type throws ClassCastException.
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    new MessageDialog.Builder(this).showMessage((String) msg.obj);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share library, so flows started through it can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 现金商品登录
     */
    protected void reloginCashCommodityAccount() {
        WebActivity.openCashCommodityRegister(this);
    }

    protected void requestUpVersionInfo(final boolean isShowAlways) {
        // Both listeners below dismiss this dialog, so every finished request closes it.
        ProgressDialog.showProgress(this);
        // A TypeToken carries the full generic type of the Response wrapper, which a class literal
        // would lose to erasure. The parameters sent are the current version name, a fixed package
        // name and terminal type 1.
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<DCheckVersion.DataBean>>().url(ApiConfig.buildUrl("/user/checkVersion")).addParam("version", AppInfoUtil.getVersionName(this)).addParam("packageName",
                "com.qht.qht").addParam("terminalType", 1).type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<DCheckVersion.DataBean>>() {
        }.getType()).listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<DCheckVersion.DataBean>>() {
            @Override
            public void onResponse(com.talrivex.magnifier.model.newmodel.Response<DCheckVersion.DataBean> response) {
                ProgressDialog.dismissProgress();
                // A failed or empty response ends silently once the spinner is closed.
                if (response.isSuccess() && response.hasData()) {
                    handlerVersionStatus(response.getData(), isShowAlways);
                }
            }
        }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.dismissProgress();
                // The base error listener runs only after the spinner is closed.
                super.onErrorResponse(error);
            }
        }).build().send(getRequestTag());
    }

    /**
     * Values of versionStatus from the server; any other value matches no case, and nothing is
     * shown.
     */
    protected static final int VERSION_STATUS_MUST = -1;// 强制更新
    protected static final int VERSION_STATUS_CHECK = 1;// 正常一般更新
    protected static final int VERSION_STATUS_NO = 0;// 不用更新 直接进入

    protected void handlerVersionStatus(final DCheckVersion.DataBean data, boolean isShowAlways) {
        Logger.log(data.toString());
        switch (data.getVersionStatus()) {
            // Forcing the prompt flag on means a user who earlier ticked the don't-remind box
            // still sees a forced update. There is no break, so control falls into the CHECK case.
            case VERSION_STATUS_MUST:
                AppPrefs.getInstance().setUpdatePromptEnabled(true);
            case VERSION_STATUS_CHECK:
                // Example: an optional update with prompts turned off shows a dialog only on a
                // manual check, where isShowAlways is true.
                if (AppPrefs.getInstance().isUpdatePromptEnabled() || isShowAlways) {
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_version, null);
                    TextView updateLogText = (TextView) view.findViewById(R.id.tv_update_log);
                    // Falls back to a built-in text when the server sends no description.
                    updateLogText.setText((TextUtils.isEmpty(data.getDesc()) ? "有最新版本可以下载！" : data.getDesc()));
                    // 不再提示复选框
                    final CheckBox noPromptUpdate = (CheckBox) view.findViewById(R.id.umeng_update_id_check);
                    // The don't-remind box is offered only for an optional update found by the
                    // automatic check; forced updates and manual checks hide it.
                    noPromptUpdate.setVisibility((data.getVersionStatus() == VERSION_STATUS_CHECK && !isShowAlways) ? View.VISIBLE : View.GONE);

                    ((TextView) view.findViewById(R.id.tv_update_title)).setText(data.getVersionStatus() == VERSION_STATUS_MUST ? R.string.update_title1 : R.string.update_title2);

                    // Non-cancelable (last argument false), so the user must pick a button. For a
                    // forced update the negative button gets a different label, and pressing it
                    // quits the app.
                    showAlertDialog(view, R.string.update_immediately, data.getVersionStatus() == VERSION_STATUS_MUST ? R.string.update_confirm : R.string.NotNow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The download runs in DownloadService, started from the application
                            // context with the URL under "apk_url", so it is not bound to this
                            // activity. UpdateDialog then opens over this screen.
                            Intent intent = new Intent(App.getAppContext(), DownloadService.class);
                            intent.putExtra("apk_url", data.getUrl());
                            App.getAppContext().startService(intent);
                            new UpdateDialog(BaseActivity.this).show();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (data.getVersionStatus() == VERSION_STATUS_MUST) {
                                AppManager.getInstance().exitApp(BaseActivity.this);
                            } else {
                                // Stores the opposite of the box, so ticking it turns prompts off.
                                // Example: a manual check that finds an optional update hides the
                                // box, which stays unticked, so Not Now turns prompts back on.
                                AppPrefs.getInstance().setUpdatePromptEnabled(!noPromptUpdate.isChecked());
                            }
                        }
                    }, false);
                }
                break;
            case VERSION_STATUS_NO:
                // An up-to-date result is reported only on a manual check; the automatic check
                // stays silent.
                if (isShowAlways) {
                    showAlertDialog("您目前的版本已是最新版本", R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                }
                break;
        }
    }

    /**
     * 启动定时任务，延迟delay毫秒后，每隔period毫秒向handler发送一条空消息。已有计时器时先关闭。
     */
    protected void startScheduleJob(Handler handler, long delay, long period) {
        // Any previous timer is cancelled first, so only one job posts at a time.
        if (this.mTimer != null) {
            cancelTimer();
        }
        this.mTimer = new Timer();
        final Handler mHandler = handler;
        // run executes on the Timer's background thread, and sendEmptyMessage hands each tick to
        // the handler's own thread. Example: delay 0 and period 1000 deliver a message with what 0
        // about once a second until cancelTimer.
        this.mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }, delay, period);
    }

    /**
     * 关闭计时器。
     */
    private void cancelTimer() {
        // 关闭定时器
        if (this.mTimer != null) {
            // cancel lets a task that is already running finish but runs no more. The field is
            // cleared because a cancelled Timer cannot be scheduled again, so startScheduleJob
            // makes a new one.
            this.mTimer.cancel();
            this.mTimer = null;
        }

    }

    /**
     * 注册网络监听.
     */
    protected void registerNetworkReceiver() {
        // Each call makes a new receiver and overwrites the field, so only the latest one can be
        // unregistered later.
        mNetworkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    /**
     * 注销网络监听
     */
    protected void unregisterNetworkReceiver() {
        // The field is not cleared, so this must run once per registration; unregistering the same
        // receiver twice throws IllegalArgumentException.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    /**
     * 获取动态权限
     */
    protected void checkPermissions() {
        // Runtime permission requests apply only from API 23. Below that, manifest permissions are
        // granted at install, and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean accessCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean writeExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            String[] permissions = null;
            // When phone state is granted, only the missing ones among location and storage are
            // requested, and nothing when both are granted. When phone state is missing, it is
            // always requested together with at least one other permission.
            if (readPhoneState) {
                if (!accessCoarseLocation && !writeExternalStorage) {
                    permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                } else if (!writeExternalStorage) {
                    permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                } else if (!accessCoarseLocation) {
                    permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                }
            } else if (!accessCoarseLocation && !writeExternalStorage) {
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            } else if (!writeExternalStorage) {
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            } else {
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
            }
            if (permissions != null) {
                // The grant results come back through onRequestPermissionsResult with request code
                // 291.
                ActivityCompat.requestPermissions(this, permissions, 291);
            }
        }
    }

    /**
     * 注册键盘监听.
     */
    public final void registerSoftKeyboardListener(final KeyboardListener listener) {
        // The keyboard is detected from the height difference between the root view and this
        // content frame, which changes only when the window resizes for the keyboard.
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener tmp = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();

                // A difference above 100 pixels counts as open. Example: root 1920 and content
                // 1100 give 820, so open; root 1920 and content 1860 give 60, so closed.
                if (heightDiff > 100) { // 说明键盘是弹出状态
                    // The shared isSoftKeyboardOpened flag makes the callbacks fire only when the
                    // state changes, not on every layout pass.
                    if (isSoftKeyboardOpened == false && listener != null) {
                        listener.onKeyboardShown();
                    }
                    isSoftKeyboardOpened = true;
                } else { // 说明键盘是隐藏状态
                    if (isSoftKeyboardOpened == true) {
                        if (listener != null) {
                            listener.onKeyboardHidden();
                        }
                        isSoftKeyboardOpened = false;
                    }
                }
            }
        };
        // The listener is never removed, so it stays attached as long as the view tree lives.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(tmp);

    }

    /**
     * Starts false, so a keyboard already open at registration is reported as shown on the first
     * layout pass.
     */
    private boolean isSoftKeyboardOpened = false;

    /**
     * Opens the system app-details settings page for the given activity's package; a null activity
     * does nothing.
     */
    protected void startInstalledAppDetailsActivity(Activity context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK starts the page in its own task, NO_HISTORY drops it once the user leaves it,
        // and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
