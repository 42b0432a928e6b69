/*
 * Drives one phone-and-SMS-code screen in three modes (register, bind mobile, verify account for a
 * forgotten login password), chosen by the byte field from. The static start methods put the mode
 * and an optional phone number into the intent, and parserIntent reads them back before the views
 * are built. Sending a code goes through an SmsRequest queued in onClick, whose result arrives in
 * onRequestSuccess and, on success, starts a 60-tick countdown run by the handler. Submitting the
 * code posts to a mode-specific endpoint and, if accepted, forwards the same intent to
 * SetPasswordActivity, finishing this screen when that one returns RESULT_OK.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.bvin.lib.module.net.volley.VolleyRequest;
import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.SmsRequest;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Validator;
import com.miberio.magnifier.utils.ViewUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final int LAYOUT_RES = R.layout.activity_register;
    private TitleBar titleBar;
    private EditText phoneEdit, verifyCodeEdit;
    private Button getCodeButton, registerButton;
    private CheckBox agreementCheckBox;
    private TextView tipText;
    private TextView agreementText;
    /**
     * Current mode, one of the FROM_* constants below; the dialogs can change it at runtime, which
     * changes which endpoints later calls use.
     */
    private byte from;//0，1，2分别表示注册，绑定手机，验证账号
    private String phoneNumber;
    public static final byte FROM_REGISTER = 0;
    public static final byte FROM_BIND_MOBILE = 1;
    public static final byte FROM_VERIFY_ACCOUNT = 2;//忘记登录密码（验证账号）
    /**
     * Seconds left before the get-code button is re-enabled; the handler shows and decrements it,
     * and a negative value stops all updates.
     */
    private int countdown;
    private Handler handler;

    /**
     * Shared by the start methods; the phone extra is left out when null, so parserIntent leaves
     * phoneNumber unset and the field stays empty.
     */
    private static Intent createIntent(Context context, String phoneNumber, byte from) {
        Intent i = new Intent(context, RegisterActivity.class);
        i.putExtra("FROM", from);
        if (phoneNumber != null)
            i.putExtra("PHONE_NUMBER", phoneNumber);
        return i;
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);

        getCodeButton = (Button) findViewById(R.id.btn_get_verify_code);
        getCodeButton.setOnClickListener(this);
        // At this point the field holds only the layout's text, since the passed phone number is
        // filled in further down.
        getCodeButton.setEnabled(Validator.isPhoneNumber(phoneEdit.getText().toString()));

        registerButton = (Button) findViewById(R.id.btn_reg);
        registerButton.setOnClickListener(this);

        tipText = (TextView) findViewById(R.id.tv_tip1);
        String appName = getString(R.string.app_name);
        String regTip = getString(R.string.reg_tip1);
        tipText.setText(String.format(regTip, appName));

        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Registering needs all three: agreement checked, a valid phone, and a code of
                // exactly four characters, e.g. a valid phone with code "123" keeps the button
                // disabled.
                registerButton.setEnabled(buttonView.isChecked() && Validator.isPhoneNumber(phoneEdit.getText().toString()) &&
                        verifyCodeEdit.getText().toString().length() == 4);
            }
        });

        agreementText = (TextView) findViewById(R.id.tv_agreement);
        String protocol = getString(R.string.service_protocol);
        agreementText.setText("《" + String.format(protocol, appName) + "》");

        // True when the checkbox is hidden, or visible and checked; it is read once, before the
        // mode block below changes visibility.
        final boolean isChecked = agreementCheckBox.getVisibility() == View.VISIBLE && agreementCheckBox.isChecked() || agreementCheckBox.getVisibility() != View.VISIBLE;
        ViewUtil.bindCodeInput(phoneEdit, verifyCodeEdit, getCodeButton, registerButton, isChecked);

        // A prefilled phone moves focus to the code field, since only the code is left to enter.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
            verifyCodeEdit.requestFocus();
        }
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        // Only register mode shows the tip, agreement text and checkbox; the other modes change
        // just the title and button text.
        if (from == 0) {
            tipText.setVisibility(View.VISIBLE);
            agreementText.setVisibility(View.VISIBLE);
            agreementCheckBox.setVisibility(View.VISIBLE);

            titleBar.setTitle(R.string.reg);
            registerButton.setText(R.string.reg);
        } else if (from == 2) {
            titleBar.setTitle(R.string.verify_account_number);
            registerButton.setText(R.string.verify_account_number);
        } else if (from == 1) {
            titleBar.setTitle(R.string.bind_mobile);
            registerButton.setText(R.string.bind_mobile);
        }
    }

    /**
     * Opens the screen in bind-mobile mode with no phone prefilled.
     */
    public static void startRegister(Activity activity) {
        Intent intent = createIntent(activity, null, FROM_BIND_MOBILE);
        activity.startActivity(intent);
    }

    public static void startWithPhone(Activity activity, String phoneNumber) {
        Intent intent = createIntent(activity, phoneNumber, FROM_REGISTER);
        // Stores the caller's class name in the intent; verifyCode reuses this intent, so the
        // extra travels on to SetPasswordActivity.
        intent.putExtra("CLASS_NAME", activity.getClass().getName());
        activity.startActivity(intent);
    }

    public static void startForFindPassword(Activity activity, String phoneNumber) {
        Intent intent = createIntent(activity, phoneNumber, FROM_VERIFY_ACCOUNT);
        activity.startActivity(intent);
    }


    /**
     * Checks the entered code with the server for the current mode, e.g. register mode with code
     * "1234" posts tele and code to host plus "/user/sms/authRegCode".
     */
    private void verifyCode(final String phone, final String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("tele", phone);
        Type type = new TypeToken<Response>() {
        }.getType();
        String url = ApiConfig.getHost();
        if (from == FROM_REGISTER) {
            url += "/user/sms/authRegCode";
            params.put("code", code);
        } else if (from == FROM_VERIFY_ACCOUNT) {
            url += "/user/sms/authLoginPwdCode";
            params.put("code", code);
        } else if (from == FROM_BIND_MOBILE) {
            url += "/user/sms/checkBindTeleCode";
            // Bind mode sends the code under "authCode" instead of "code".
            params.put("authCode", code);
        }
        RequestBuilder2.create(url).method(Request.Method.POST).params(params).type(type)
                .callback(new RequestBuilder2.RequestCallback<Response>() {
                    @Override
                    public void onStart(Request request) {
                        SimpleLogger.log("authValidationCode#onRequestStart", ((VolleyRequest) request).getRequestInfo());
                        ProgressDialog.showProgress(RegisterActivity.this);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        ProgressDialog.dismissProgress();
                        // Reuses this activity's own intent so all extras it came with are kept,
                        // then overrides mode, phone and the accepted code for the password
                        // screen.
                        Intent i = getIntent();
                        i.setClass(RegisterActivity.this, SetPasswordActivity.class);
                        i.putExtra("FROM", from);
                        i.putExtra("PHONE_NUMBER", phone);
                        i.putExtra("AUTH_CODE", code);
                        // Started for a result; onActivityResult closes this screen once the
                        // password step reports RESULT_OK.
                        SetPasswordActivity.startForResult(RegisterActivity.this, i);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        ProgressDialog.dismissProgress();
                        // A ResponseError is a server reply that failed isValid; setting countdown
                        // to 0 makes the next handler tick re-enable the get-code button. Other
                        // errors are wrapped as VolleyError for the shared error listener.
                        if (error instanceof ResponseError) {
                            countdown = 0;
                            ToastUtil.show(error.getMessage());
                        } else {
                            VolleyError volleyError = (error instanceof VolleyError) ?
                                    (VolleyError) error :
                                    new VolleyError(error);
                            new SimpleErrorListener(true).onErrorResponse(volleyError);
                        }
                    }

                    @Override
                    public boolean isValid(Response response) {
                        // A null body counts as invalid, as does any body whose isSuccess is
                        // false.
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError createError(Response response) {
                        return new ResponseError(response);
                    }
                }).send();
    }

    /**
     * Each message updates the get-code button from countdown: 60 down to 1 show "60s" to "1s"
     * with the button disabled, 0 shows the resend text and enables it, then countdown becomes -1
     * and later messages change nothing.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (countdown >= 0) {
                    if (countdown == 0) {
                        // Null checks guard ticks that arrive before initViews has set the button.
                        if (getCodeButton != null) {
                            getCodeButton.setText(R.string.re_send_verify_code);
                            getCodeButton.setEnabled(true);
                        }
                    } else {
                        if (getCodeButton != null) {
                            getCodeButton.setText(countdown + "s");
                            getCodeButton.setEnabled(false);
                        }
                    }
                    countdown--;
                }
            }
        };
    }


    @Override
    public void onClick(View v) {
        SmsRequest request = null;
        String phone = phoneEdit.getText().toString();
        String code = verifyCodeEdit.getText().toString();
        // The get-code button builds an SMS request for the current mode; only bind mode passes
        // the session token, since a bound account already exists.
        switch (v.getId()) {
            case R.id.btn_get_verify_code:
                if (from == FROM_REGISTER) {
                    request = new SmsRequest("/user/sms/getRegCode", phone);
                } else if (from == FROM_BIND_MOBILE) {
                    request = new SmsRequest("/user/sms/sendBindTele", phone, UserSession.getInstance().getToken());
                } else if (from == FROM_VERIFY_ACCOUNT) {
                    request = new SmsRequest("/user/sms/findLoginPwdCode", phone);
                }
                addRequest(request.build(this));
                break;
            case R.id.btn_reg:
                verifyCode(phone, code);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be parsed before initViews, which reads from and phoneNumber to pick
        // texts and prefill the field.
        parserIntent(getIntent());
        setContentView(R.layout.activity_register);

        initViews();
        // The handler is created after the views, and countdown only starts once a code has been
        // sent.
        initHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
            finish();
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // A missing mode extra falls back to register mode.
        from = intent.getByteExtra("FROM", FROM_REGISTER);
        if (intent.hasExtra("PHONE_NUMBER")) {
            phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        }
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        ProgressDialog.showProgress(this);
    }

    /**
     * Handles the reply to a send-code request: success starts the countdown, and each listed
     * non-success code opens its own dialog, while any other code is shown as a toast. A null
     * response only dismisses the progress dialog.
     */
    public void handleCodeResponse(Response<String> response) {
        super.onRequestSuccess(response);
        ProgressDialog.dismissProgress();
        if (response != null) {
            if (response.isSuccess()) {//验证码发送成功
                getCodeButton.setEnabled(false);
                countdown = 60;
                // Counting starts at 60 so the first tick shows "60s"; the interval is 1000 ms.
                startScheduleJob(handler, 0, 1000);
                ToastUtil.show("验证码已发送");
            } else if (407 == response.getCode()) {

                showLoginDialog(response.getMsg());
            } else if (from == FROM_VERIFY_ACCOUNT && 408 == response.getCode()) {
                //提示用户进入注册页面
                showRegisterDialog(response.getMsg());
            } else if (400 == response.getCode()) {
                showMessageDialog(((Response) response).getMsg());
            } else
                ToastUtil.show(response.getMsg());
        }
    }

    private void showMessageDialog(String message) {
        // Breaks the line after each occurrence of the word for "verification code" so the HTML
        // message wraps there.
        if (message.contains("验证码"))
            message = message.replace("验证码", "验证码\n");
        new MessageDialog.Builder(this).setHtmlMessage(message);
    }

    private void showRegisterDialog(String message) {
        new MessageDialog.Builder(this).setMessage(message)
                .setNegativeButton(R.string.negative, null).setPositiveButton(R.string.reg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switchToRegister();
            }
        }).create().show();
    }

    /**
     * The negative button depends on mode: register mode offers forgotten-password, which switches
     * this screen to verify-account mode; bind mode offers cancel; verify-account mode has none.
     * The positive button always goes to login.
     */
    private void showLoginDialog(String message) {
        MessageDialog.Builder builder = new MessageDialog.Builder(this).setMessage(message);
        if (from == FROM_REGISTER) {
            builder.setNegativeButton(R.string.forget_password, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switchToVerifyAccount();
                }
            });
        } else if (from == FROM_BIND_MOBILE) {
            builder.setNegativeButton(R.string.negative, null);
        }
        builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                goToLogin();
            }
        });
        builder.create().show();
    }

    private void goToLogin() {
        // Finishes this screen and opens login with the phone currently typed, so the user does
        // not retype it.
        finish();
        LoginActivity.startWithPhone(this, phoneEdit.getText().toString());
    }

    /**
     * Switches modes in place without restarting the activity; the code already typed and any
     * running countdown are kept.
     */
    private void switchToRegister() {
        from = FROM_REGISTER;
        titleBar.setTitle(R.string.reg);
        registerButton.setText(R.string.reg);
        tipText.setVisibility(View.VISIBLE);
        agreementCheckBox.setVisibility(View.VISIBLE);
        agreementText.setVisibility(View.VISIBLE);
    }

    private void switchToVerifyAccount() {
        from = FROM_VERIFY_ACCOUNT;
        titleBar.setTitle(R.string.verify_account_number);
        registerButton.setText(R.string.verify_account_number);
        // Verify-account mode hides the agreement views, matching how initViews leaves them
        // outside register mode.
        tipText.setVisibility(View.GONE);
        agreementCheckBox.setVisibility(View.GONE);
        agreementText.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgress();
        cn.bvin.lib.debug.SimpleLogger.e("获取验证码失败：", error.getMessage());

    }

    @Override
    public void onRequestSuccess(Object result) {
        // The cast assumes every result arriving here is the Response from an SMS request.
        handleCodeResponse((Response<String>) result);
    }

    /**
     * Opens the agreement page, titled with the protocol string filled with the app name, at host
     * plus "/rule/agreement.html".
     */
    public void viewProtocol(View view) {
        String appName = getString(R.string.app_name);
        WebViewActivity.openWeb(this, String.format(getString(R.string.service_protocol), appName),
                ApiConfig.getHost() + "/rule/agreement.html");
    }
}
