/*
 * Builds the settings screen: on creation it hides or shows rows based on login and the user's
 * staff value, wires every click, and asks the server whether feedback replies are unread. When
 * the staff value is not "0", an area picker can be revealed, but only after the server accepts
 * the typed password. Picking a different area saves a new Environment, either from the cached
 * online list or from a server lookup. It then clears the kline table, ends the session, closes
 * this screen and opens login. Area buttons are numbered from 1 by position, and that number is
 * compared with Environment.getType() for both highlighting and switching.
 */
package com.talrivex.magnifier.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.model.newmodel.local.Environment;
import com.talrivex.magnifier.model.newmodel.local.OnlineEnvironment;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.umeng.soexample.ShareUtil;
import com.miberio.magnifier.db.greendao.DaoManager;
import com.miberio.magnifier.utils.SecurityUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.security.NoSuchAlgorithmException;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The clear-kline row is hidden in every case here. Logged out, the logout and feedback rows
     * are hidden. Logged in with staff "0", the current-status row is hidden. Any other staff
     * value shows it and refreshes the area label. Staff "1" also hides the button at index 1,
     * which is area 2. Listeners are still bound to hidden rows later, but those rows cannot be
     * tapped.
     */
    private void refreshLoginViews() {

        findViewById(R.id.clear_kline_data).setVisibility(View.GONE);

        if (!UserSession.getInstance().isLoggedIn()) {
            findViewById(R.id.btn_logout).setVisibility(View.GONE);
            findViewById(R.id.layout_feedback).setVisibility(View.GONE);
        } else {
            LoginModel mUser = LoginModel.getUser();

            if (mUser.getUserInfo().getStaff().equals("0")) {
                findViewById(R.id.current_status).setVisibility(View.GONE);
            } else {
                findViewById(R.id.current_status).setVisibility(View.VISIBLE);
                refreshAreaStatus();

                if (mUser.getUserInfo().getStaff().equals("1")) {
                    ((LinearLayout) findViewById(R.id.area_choice)).getChildAt(1).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * With a cached OnlineEnvironment, the entry for env is saved straight away. Without one,
     * fetchEnvironmentUrl asks the server and runs the same save, clear, logout and login sequence
     * once the reply arrives.
     */
    private void switchEnvironment(int env) {
        OnlineEnvironment onlineEnvironment = OnlineEnvironment.getOnlineEnvironment();

        if (onlineEnvironment != null) {
            Environment.saveEnvironment(onlineEnvironment.getEnvironment(env));
            //清除kline数据缓存
            DaoManager.getInstance().getKlineModelDao().deleteAll();
            // The label is refreshed before the screen is finished. The order after that matters:
            // the session is cleared before the login screen opens, so login starts with no user.
            refreshAreaStatus();
            logoutAndFinish(this, true);
            LoginActivity.start(this);
        } else {
            fetchEnvironmentUrl(env);
        }
    }

    /**
     * Public and static so other screens can log out the same way. The session is always cleared;
     * the activity is finished only when finish is true.
     */
    public static void logoutAndFinish(Activity activity, boolean finish) {
        UserSession.getInstance().clearSession();

        if (finish) {
            activity.finish();
        }
    }

    /**
     * Every child is first reset to gray, then the child at index env - 1 is painted orange. For
     * example, env 2 paints index 1. An env outside 1..childCount leaves all buttons gray. env is
     * unboxed for the comparison, so it must be non-null, and every child of area_choice must be a
     * Button.
     */
    private void highlightAreaButton(Integer env) {
        LinearLayout currentStatus = (LinearLayout) findViewById(R.id.area_choice);
        for (int i = 0; i < currentStatus.getChildCount(); ++i) {
            Button button = (Button) currentStatus.getChildAt(i);
            button.setBackgroundResource(R.drawable.shape_gray_border_rounded_white);
            button.setTextColor(getResources().getColor(R.color.contract_renewal_gray));
            if (i == env - 1) {
                button.setBackgroundResource(R.drawable.shape_orange_border_rounded_white);
                button.setTextColor(getResources().getColor(R.color.sell_orange));
            }
        }
    }

    /**
     * 验证密码是否正确
     */
    private void verifyPassword(String password) {
        String encrypted = null;
        try {
            encrypted = SecurityUtil.hash(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The server message is shown whatever the outcome. Only a successful check reveals the
        // area picker; toggleAreaChoice hides it again without any check.
        Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Integer>> listener = new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Integer>>() {
            @Override
            public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Integer> response) {
                ToastUtil.show(response.getMsg());

                if (response.isSuccess()) {
                    ((LinearLayout) findViewById(R.id.area_choice)).setVisibility(View.VISIBLE);
                }
            }
        };

        // The login token and the uppercased password hash are posted to the check endpoint.
        new RequestBuilder<Integer>()
                .url(ApiConfig.buildUrl("/user/user/check"))
                .addParam("token", LoginModel.getUser().getTokenInfo().getToken())
                .addParam("password", encrypted.toUpperCase())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Integer>>() {
                }.getType())
                .listener(listener)
                .errorListener(new SimpleErrorListener())
                .build()
                .send(getRequestTag());
    }

    /**
     * 应用首页"发现-意见反馈"界面的红点显示
     *
     * @param visible true - 显示红点
     */
    private void setFeedbackRedDotVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the dot's layout space, so nearby views do not shift
        // when it appears.
        int v = View.INVISIBLE;
        if (visible) {
            v = View.VISIBLE;
        }
        findViewById(R.id.iv_found_feedback_round).setVisibility(v);
    }

    /**
     * Types 1, 2 and 3 map to their labels. Any other type leaves the label text unchanged, but
     * the buttons are still re-highlighted.
     */
    private void refreshAreaStatus() {
        Environment environment = Environment.getEnvironment();
        TextView status = (TextView) findViewById(R.id.tv_status_area);
        if (environment.getType().equals(1)) {
            status.setText(R.string.first_area);
        } else if (environment.getType().equals(2)) {
            status.setText(R.string.second_area);
        } else if (environment.getType().equals(3)) {
            status.setText(R.string.third_area);
        }
        highlightAreaButton(environment.getType());
    }

    /**
     * Any reply or network error dismisses the progress dialog. A failed reply only shows the
     * server message and changes nothing else.
     */
    private void fetchEnvironmentUrl(final int type) {
        ProgressDialog.showProgress(this, false);

        new RequestBuilder<String>()
                .url(ApiConfig.buildUrl("/user/sys/getUrl"))
                .addParam("type", type)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<String> response) {
                        ProgressDialog.dismissProgress();
                        if (!response.isSuccess()) {
                            ToastUtil.show(response.getMsg());
                            return;
                        }
                        // The stored environment is edited in place. The returned string becomes
                        // both its name and its domain, and the requested type replaces the old
                        // one.
                        Environment environment = Environment.getEnvironment();
                        environment.setName(response.getData());
                        environment.setType(type);
                        environment.setDomain(response.getData());
                        Environment.saveEnvironment(environment);
                        //清除kline数据缓存
                        DaoManager.getInstance().getKlineModelDao().deleteAll();
                        refreshAreaStatus();
                        logoutAndFinish(SettingsActivity.this, true);
                        LoginActivity.start(SettingsActivity.this);
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // super keeps the shared error handling. The extra dismiss is needed, or
                        // the progress dialog would stay on screen after a network error.
                        super.onErrorResponse(error);
                        ProgressDialog.dismissProgress();
                    }
                })
                .build()
                .send(getRequestTag());

    }

    private void bindClickListeners() {
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.version_detection).setOnClickListener(this);
        findViewById(R.id.share_with_friends).setOnClickListener(this);
        findViewById(R.id.current_status).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        findViewById(R.id.layout_about_us).setOnClickListener(this);
        findViewById(R.id.clear_kline_data).setOnClickListener(this);
        // Area buttons get their own listeners instead of going through onClick.
        bindAreaButtons();
    }

    private void bindAreaButtons() {
        LinearLayout currentStatus = (LinearLayout) findViewById(R.id.area_choice);
        for (int i = 0; i < currentStatus.getChildCount(); ++i) {
            Button button = (Button) currentStatus.getChildAt(i);
            // The tag is i + 1, so the first button means area 1, which matches the env - 1 index
            // in highlightAreaButton.
            button.setTag(i + 1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int env = (Integer) v.getTag();
                    // Tapping the area already in use does nothing, so the user is not logged out
                    // for no change.
                    if (Environment.getEnvironment().getType() != env) {
                        switchEnvironment(env);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            case R.id.layout_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.layout_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.share_with_friends:
                shareApp();
                break;
            case R.id.layout_about_us:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.version_detection:
                requestUpVersionInfo(true);
                break;
            // The kline table is emptied at once, with no confirmation dialog.
            case R.id.clear_kline_data:
                //清除kline数据缓存
                DaoManager.getInstance().getKlineModelDao().deleteAll();
                break;
            case R.id.current_status:
                toggleAreaChoice();
                break;
            default:
                break;
        }
    }

    /**
     * Only the positive button logs out and closes this screen; the negative button just closes
     * the dialog.
     */
    private void showLogoutDialog() {
        showAlertDialog(R.string.quest_remove_login, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logoutAndFinish(SettingsActivity.this, true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, false);
    }

    /**
     * A visible picker is hidden with no check. A hidden one needs the password again each time it
     * is reopened.
     */
    private void toggleAreaChoice() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.area_choice);
        if (linearLayout.getVisibility() == View.VISIBLE) {
            linearLayout.setVisibility(View.GONE);
        } else {
            showPasswordDialog();
        }
    }

    private void showPasswordDialog() {
        final EditText passwordInput = new EditText(this);
        passwordInput.setHint("验证密码");
        // The class and variation flags combine so that the typed text is masked.
        passwordInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);

        new MessageDialog
                .Builder(this)
                .setView(passwordInput)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The text is still readable after dismiss because the EditText reference
                        // is held here. Empty input shows a toast and sends no request.
                        String pass = passwordInput.getText().toString();
                        if (!TextUtils.isEmpty(pass)) {
                            verifyPassword(pass);
                        } else {
                            ToastUtil.show(R.string.pass_null);
                        }
                    }
                }).create().show();
    }

    /**
     * The share uses the launcher icon, the default title and text, and the share link, and the
     * popup is anchored to the title bar.
     */
    private void shareApp() {
        ShareUtil shareUtil = ShareUtil
                .getInstance(this)
                .setWithMediaResId(R.mipmap.ic_launcher)
                .setShare(ShareUtil.DEAFULT_TITLE, ShareUtil.DEAFULT_CONTENT, ApiConfig.ApiURL.SHARE_LINK);

        MySelfUtil.showShareWindow(shareUtil, this, findViewById(R.id.title_bar));
    }

    /**
     * 检查是否有意见反馈回复未读记录<br>
     * 登录状态下调用
     */
    private void checkUnreadReplies() {
        // 仅在登录状态下请求
        if (UserSession.getInstance().isLoggedIn()) {
            new RequestBuilder<ReplyRecord.ReplyRecordIsRead>()
                    .url(ApiConfig.buildUrl(ApiConfig.ApiURL.REPLY_RECORD_IS_READ))
                    .addParam("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ReplyRecord.ReplyRecordIsRead>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ReplyRecord.ReplyRecordIsRead>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ReplyRecord.ReplyRecordIsRead> replyRecordResponse) {
                            // A null reply is ignored. A successful reply sets the red dot from
                            // hasUnreadReplies, and a failed one shows the server message.
                            if (replyRecordResponse != null) {
                                if (replyRecordResponse.isSuccess()) {
                                    // 成功获取数据
                                    ReplyRecord.ReplyRecordIsRead replyRecord = replyRecordResponse.getData();
                                    // 根据请求结果更新是否显示"发现-意见反馈"界面的红点
                                    setFeedbackRedDotVisible(replyRecord.hasUnreadReplies());
                                } else {
                                    // 错误信息
                                    ToastUtil.show(replyRecordResponse.getMsg());
                                }
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener())
                    .build()
                    .send(getRequestTag());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the three steps below, since each of them looks up views
        // by id.
        setContentView(R.layout.activity_settings);

        refreshLoginViews();
        bindClickListeners();
        checkUnreadReplies();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
