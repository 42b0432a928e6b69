/*
 * Login screen that other screens open through the static start methods, optionally for a result
 * or with a phone number filled in. Tapping login passes the name and password in a Bundle to
 * LoginController. processHttpResponse maps the Message's what code either to success, which
 * finishes with RESULT_OK, or to a tip text under the form. The register and forgot-password links
 * pass the current trimmed login name on to RegisterActivity.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.LoginController;

/**
 * 登录页：账号、密码登录，入口到注册与找回密码。
 * 校验与请求交给 LoginController，结果经 processHttpResponse 回到本页。
 */
public class LoginActivity extends BaseActivity<Object> implements View.OnClickListener {

    /**
     * Request code used when started for a result; callers match it in onActivityResult.
     */
    public static final int REQUEST_LOGIN = 1001;

    private static final String EXTRA_LOGIN_NAME = "login_name";
    private static final String EXTRA_RELOGIN = "relogin";

    private EditText loginNameEdit;
    private EditText passwordEdit;
    private TextView tipText;
    private LoginController loginController;

    public static void start(Activity activity) {
        // Plain start, not for a result and not a relogin, so no name is filled in.
        start(activity, false, false);
    }

    /**
     * @param forResult 为true时登录成功后给调用页返回 RESULT_OK（请求码 {@link #REQUEST_LOGIN}）
     * @param relogin   为true时是登录失效后的重新登录，账号预填为上次登录的手机号
     */
    public static void start(Activity activity, boolean forResult, boolean relogin) {
        // A null activity is silently ignored.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_RELOGIN, relogin);
        if (relogin) {
            // A relogin fills in the stored phone number; if none is stored the extra is null and
            // onCreate leaves the field empty.
            intent.putExtra(EXTRA_LOGIN_NAME, AppPrefs.getInstance().getTele());
        }
        if (forResult) {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 账号预填为给定的手机号（如注册时发现该号已注册）
     */
    public static void startWithPhone(Activity activity, String phone) {
        // Unlike start, it has no null check and sets no relogin flag, so the normal login title
        // is shown.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_LOGIN_NAME, phone);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginController = new LoginController(this);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // A missing extra, as with startWithPhone, defaults to false.
        boolean relogin = getIntent().getBooleanExtra(EXTRA_RELOGIN, false);
        titleBar.setTitle(relogin ? R.string.re_login : R.string.login);

        loginNameEdit = (EditText) findViewById(R.id.et_login_name);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        tipText = (TextView) findViewById(R.id.tv_login_tip);
        String loginName = getIntent().getStringExtra(EXTRA_LOGIN_NAME);
        // With a name filled in, focus moves to the password field.
        if (!TextUtils.isEmpty(loginName)) {
            loginNameEdit.setText(loginName);
            passwordEdit.requestFocus();
        }
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                RegisterActivity.startWithPhone(this, loginNameEdit.getText().toString().trim());
                break;
            case R.id.tv_forget_password:
                RegisterActivity.startForFindPassword(this, loginNameEdit.getText().toString().trim());
                break;
        }
    }

    private void login() {
        // Clears and hides any earlier tip before a new attempt.
        showTip(null);
        Bundle bundle = new Bundle();
        // Name and password are passed untrimmed, unlike the trimmed name the register links use.
        bundle.putString("loginName", loginNameEdit.getText().toString());
        bundle.putString("password", passwordEdit.getText().toString());
        // Progress is shown before the call, and processHttpResponse dismisses it first for every
        // code.
        ProgressDialog.showProgress(this);
        loginController.login(bundle);
    }

    @Override
    public void processHttpResponse(Message msg, String url) {
        ProgressDialog.dismissProgress();
        switch (msg.what) {
            case 200:
                ToastUtil.show(R.string.login_success);
                // RESULT_OK only reaches the caller when started with startActivityForResult.
                setResult(RESULT_OK);
                finish();
                break;
            // Codes 91001 to 91006 each map to their own string resource.
            case 91001:
                showTip(getString(R.string.login_name_empty));
                break;
            case 91002:
                showTip(getString(R.string.login_name_length));
                break;
            case 91003:
                showTip(getString(R.string.login_name_chars));
                break;
            case 91004:
                showTip(getString(R.string.pass_null));
                break;
            case 91005:
                showTip(getString(R.string.login_password_length));
                break;
            case 91006:
                showTip(getString(R.string.login_password_chars));
                break;
            // 406 shows the server text stored under key msg in the message data.
            case 406:
                showTip(msg.getData().getString("msg"));
                break;
            default:
                // The base handling runs first, then the tip shows msg.obj if it is a non-empty
                // String, otherwise the generic login_failed text.
                super.processHttpResponse(msg, url);
                showTip(msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)
                        ? (String) msg.obj : getString(R.string.login_failed));
                break;
        }
    }

    private void showTip(String tip) {
        tipText.setText(tip);
        // A null or empty tip hides the view, so no blank line is left.
        tipText.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }
}
