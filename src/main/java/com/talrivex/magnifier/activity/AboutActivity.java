/*
 * Runs the About screen: it shows the installed version name and sends taps on its items to
 * customer-service contact, a phone call to customer service, or a version check. The version
 * check goes through a shared HTTP client on an IO thread and keeps the emitted result in a field.
 * On completion it passes that result either to onResponse, which shows an update or up-to-date
 * dialog, or to the inherited error handlers. On API 23 and above, calling customer service asks
 * for CALL_PHONE at runtime, and the permission callback either dials or offers the app settings
 * screen.
 */
package com.talrivex.magnifier.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bvin.lib.app.AppManager;
import cn.bvin.lib.debug.SimpleLogger;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.service.DownloadService;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.miberio.magnifier.dto.DCheckVersion;
import com.miberio.magnifier.network.HttpClient;
import com.miberio.magnifier.ui.activity.BaseActivity;
import com.miberio.magnifier.utils.AppInfoUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.view.AboutItem;
import com.miberio.magnifier.widget.dialog.UpdateDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to false by allPermissionsGranted on any denied result, and nothing here sets it back to
     * true, so after one denial later checks on this instance also report false.
     */
    private boolean permissionsGranted = true;

    private TextView versionText;

    private AboutItem qqItem, phoneItem, checkVersionItem;

    public static HttpClient httpClient;

    static {
        // Created once when the class loads and shared by every instance; checkVersion sends its
        // requests through it.
        httpClient = HttpClient.Builder.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initViews must run first because setClickListeners dereferences the view fields it
        // assigns.
        initViews();
        setClickListeners();
    }

    private void setClickListeners() {
        versionText.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        checkVersionItem.setOnClickListener(this);
        listenForHeadClicks();
    }

    /**
     * Counts header taps for the life of this activity instance and is never reset, so the 5/10
     * pattern keeps repeating.
     */
    int headClickCount = 0;

    // 每点 5 次显示渠道名，每点 10 次显示渠道号
    private void listenForHeadClicks() {
        findViewById(R.id.layout_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headClickCount++;
                String channelName = AppInfoUtil.getChannelName(App.getAppContext());
                // Taps 5, 15 and 25 pass the first test and show the channel name; taps 10 and 20
                // fail it and show the channel number; every other count shows nothing.
                if (headClickCount % 5 == 0 && headClickCount % 10 != 0) {
                    ToastUtil.show("渠道名：" + channelName);
                } else if (headClickCount % 10 == 0) {
                    ToastUtil.show("渠道号：" + AppInfoUtil.getChannelNumber(channelName));
                }
            }
        });
    }

    private void initViews() {
        qqItem = (AboutItem) findViewById(R.id.item_qq);
        phoneItem = (AboutItem) findViewById(R.id.item_phone);
        versionText = (TextView) findViewById(R.id.tv_version);
        // The label is the fixed prefix, then "V", then the version name, so version name 2.1.0 is
        // shown as V2.1.0.
        versionText.setText("版本号：V" + AppInfoUtil.getVersionName(this));
        checkVersionItem = (AboutItem) findViewById(R.id.check_version);

    }

    /**
     * Subscribes at once: the request runs on an IO thread and every callback arrives on the main
     * thread, so the dialogs opened from them are built on the UI thread. The returned
     * Subscription lets the caller unsubscribe.
     */
    public Subscription checkVersion(final String url) {
        return httpClient.checkVersion(url, "YOUR_APP_ID", 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DCheckVersion>() {

                    @Override
                    public void onCompleted() {
                        // Only result code 200 counts as success; any other code goes to
                        // onError(int). The value checked is the one stored by the last onNext.
                        if (checkVersionResult.getCode() == 200) {
                            onResponse(checkVersionResult);
                        } else {
                            AboutActivity.this.onError(checkVersionResult.getCode());
                        }
                    }

                    @Override
                    public void onNext(DCheckVersion versionDVO) {
                        // Only the latest emitted value is kept, and onCompleted reads it
                        // afterwards.
                        checkVersionResult = versionDVO;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures arrive here instead of onCompleted and are
                        // reported as a string prefixed with ERROR.
                        AboutActivity.this.onError("ERROR" + e.toString());
                    }
                });
    }

    public DCheckVersion checkVersionResult;

    @Override
    public <SV extends XDTO> SV onResponse(SV result) {
        // Casts without a check, so only DCheckVersion results may be passed in; the method always
        // returns null.
        final DCheckVersion version = (DCheckVersion) result;
        handleVersionResult(version);
        return null;
    }

    /**
     * The three error overloads only delegate to BaseActivity; override them here to change error
     * handling for this screen.
     */
    @Override
    public void onError() {
        super.onError();
    }

    @Override
    public void onError(int code) {
        super.onError(code);
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
    }

    private void handleVersionResult(final DCheckVersion version) {
        SimpleLogger.log("dev", getTag() + "  >>  " + version.toString());
        // Status -1 means a forced update, 1 an optional update and 0 an up-to-date install; any
        // other value shows nothing.
        switch (version.getData().getVersionStatus()) {
            case -1:
                // 强制升级：总是提示，继续执行 case 1
                AppPrefs.getInstance().setUpdatePromptEnabled(true);
            case 1:
                // For status 1 the dialog appears only while the stored prompt preference is on;
                // status -1 has just turned it on, so it always reaches the dialog.
                if (AppPrefs.getInstance().isUpdatePromptEnabled()) {
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update_version, null);
                    TextView updateInfo = (TextView) dialogView.findViewById(R.id.tv_update_log);
                    updateInfo.setText(TextUtils.isEmpty(version.getData().getDesc()) ? "有最新版本可以下载！" : version.getData().getDesc());

                    final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.umeng_update_id_check);
                    // The checkbox is hidden, but the negative button below still reads its
                    // checked state.
                    checkBox.setVisibility(View.GONE);
                    TextView title = (TextView) dialogView.findViewById(R.id.tv_update_title);
                    // The title and the negative label depend on the status: -1 gives
                    // update_title1 and update_confirm, while 1 gives update_title2 and NotNow.
                    title.setText(version.getData().getVersionStatus() == -1 ? R.string.update_title1 : R.string.update_title2);
                    showViewDialogWithTwoButtonsCancelable(dialogView,
                            R.string.update_immediately,
                            version.getData().getVersionStatus() == -1 ? R.string.update_confirm : R.string.NotNow,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The APK URL goes to DownloadService in the apk_url extra,
                                    // and the service is started with the application context
                                    // rather than this activity; UpdateDialog is then shown over
                                    // this screen.
                                    Intent i = new Intent(App.getAppContext(), DownloadService.class);
                                    i.putExtra("apk_url", version.getData().getUrl());
                                    App.getAppContext().startService(i);
                                    new UpdateDialog(AboutActivity.this).show();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining a forced update exits the whole app through
                                    // AppManager. Declining an optional one stores the inverse of
                                    // the hidden checkbox, so a checked box would turn future
                                    // prompts off.
                                    if (version.getData().getVersionStatus() == -1) {
                                        AppManager.getInstance().exitApp(AboutActivity.this);
                                    } else {
                                        AppPrefs.getInstance().setUpdatePromptEnabled(!checkBox.isChecked());
                                    }
                                }
                            }, false);
                }
                break;
            case 0:
                // Status 0 shows a one-button dialog whose button only dismisses it.
                showStringDialogWithButton("您目前的版本已是最新版本", R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;

        }
    }

    //权限相关
    protected void dialCustomerServiceWithPermission() {

        // Below API 23 CALL_PHONE is granted at install time, so the call is placed without a
        // runtime check.
        if (Build.VERSION.SDK_INT < 23) {
            MySelfUtil.dialCustomerService(this);
        } else {
            int callPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            String[] permissions;
            boolean hasPermission = (callPermission == PackageManager.PERMISSION_GRANTED);

            if (!hasPermission) {
                permissions = new String[]{Manifest.permission.CALL_PHONE};
            } else {
                permissions = null;
                MySelfUtil.dialCustomerService(this);
            }

            if (permissions != null) {
                // The answer comes back through onRequestPermissionsResult, which dials if the
                // permission is granted.
                ActivityCompat.requestPermissions(this, permissions, 0x123);
            }
        }
    }

    protected void openAppSettings(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent();
            // Opens this package's app details page in system settings so the user can grant the
            // permission there. The flags keep that screen out of the back history and out of the
            // recents list.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not compared, so any permission result on this activity leads either
        // to dialing or to the settings prompt.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, ends here without dialing.
        if (grantResults.length == 0) {
            return;
        }
        if (!allPermissionsGranted(grantResults)) {
            // Shown when any result is denied. When the dialog is dismissed, the dismiss listener
            // finishes the activity, so the About screen closes after either choice.
            new MaterialDialog.Builder(this).title(R.string.mcam_permissions_needed)
                    .content(R.string.permission_error)
                    .positiveText(R.string.goto_setting)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            openAppSettings(AboutActivity.this);
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        } else {
            MySelfUtil.dialCustomerService(this);
        }
    }

    /**
     * For example, [GRANTED, DENIED] returns false, while [GRANTED] returns true only if the field
     * was still true. An empty array returns the field unchanged.
     */
    public boolean allPermissionsGranted(@NonNull final int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                permissionsGranted = false;
            } else {
                permissionsGranted &= true;
            }
        }
        return permissionsGranted;
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one action. The version check passes the installed version name to
        // checkVersion and hands the Subscription to BaseActivity's addSubscription.
        switch (v.getId()) {
            case R.id.item_qq:
                MySelfUtil.openCustomerService(this);
                break;
            case R.id.item_phone:
                dialCustomerServiceWithPermission();
                break;
            case R.id.check_version:
                addSubscription(checkVersion(AppInfoUtil.getVersionName(this)));
                break;
        }
    }
}
