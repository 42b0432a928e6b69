/*
 * Lets a logged-in user change the login password. Text watchers on the old, new and repeat fields
 * call validateInput on every edit and enable the confirm button only when it passes, while the
 * eye icons switch fields between masked and plain text. Confirm posts the token with both
 * passwords through HttpServiceHelper, and the reply comes back as a Message to responseHandler.
 * Code 200 returns RESULT_OK, opens the login screen and clears the session; any other outcome
 * shows a message and re-enables the button.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.LoginController;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult by start, so the launching activity can pick out this
     * screen's RESULT_OK.
     */
    public final static int REQUEST_CODE = 2027;
    private static final int layoutId = R.layout.activity_change_pwd;
    private EditText oldPwdEditText;
    private EditText newPwdEditText;
    private EditText reNewPwdEditText;
    /**
     * Its enabled state is shared: the watchers set it from validation, submitChange clears it
     * while a request is out, and responseHandler sets it back on failure.
     */
    private Button confirmButton;

    private HttpServiceHelper httpHelper = new HttpServiceHelper();


    //旧密码显示隐藏开关
    private boolean oldPwdState;
    private ImageView oldPwdClearBut;
    /**
     * Eye icon for the old password; it shows eye_pressed while oldPwdState is true (plain text)
     * and eye_normal while false.
     */
    private ImageView oldPwdPublicBut;

    //新密码显示隐藏开关
    private boolean newPwdState;
    private ImageView newPwdClearBut;
    private ImageView newPwdPublicBut;

    private LoginController controller;

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity and its callbacks run there; message.what of 1 means a body string sits in
     * message.obj, and anything else is a transport failure.
     */
    private Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                // Closed before branching so every reply, including one that later throws, removes
                // the dialog opened in submitChange.
                ProgressDialog.dismissProgress();
                if (message != null) {
                    if (message.what != 1) {
                        ToastUtil.show(R.string.network_error);
                        confirmButton.setEnabled(true);
                    } else {
                        String stringFromNet = (String) message.obj;
                        // If the code field is missing or not numeric, parseInt throws and the
                        // catch below reports it as a network error.
                        int retCode = Integer.parseInt(Util.getJsonValue(stringFromNet, "code"));
                        String retMsg = Util.getJsonValue(stringFromNet, "msg");
                        // Only code 200 counts as success; any other code shows the server's msg
                        // text and allows a retry.
                        if (retCode == 200) {
                            logoutAndRelogin(Util.getJsonValue(stringFromNet, "data"));
                        } else {
                            ToastUtil.show(retMsg);
                            confirmButton.setEnabled(true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(R.string.network_error);
                confirmButton.setEnabled(true);
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Must run after setContentView, since every findViewById here searches the inflated layout;
     * all click listeners route to onClick.
     */
    private void initViews() {
        newPwdEditText = (EditText) findViewById(R.id.edittext_new_pwd);
        oldPwdEditText = (EditText) findViewById(R.id.edittext_old_pwd);
        reNewPwdEditText = (EditText) findViewById(R.id.edittext_re_new_pwd);
        confirmButton = findViewById(R.id.btn_confirm);


        oldPwdClearBut = findViewById(R.id.imageview_clear_old_pwd_state);
        oldPwdPublicBut = findViewById(R.id.imageview_public_old_pwd_state);
        newPwdClearBut = findViewById(R.id.imageview_clear_new_pwd_state);
        newPwdPublicBut = findViewById(R.id.imageview_public_new_pwd_state);

        oldPwdPublicBut.setOnClickListener(this);
        newPwdPublicBut.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        oldPwdClearBut.setOnClickListener(this);
        newPwdClearBut.setOnClickListener(this);

        // Both toggles start false, so the first tap on an eye icon switches to plain text; the
        // clear icons start invisible.
        oldPwdState = false;
        newPwdState = false;
        oldPwdClearBut.setVisibility(View.INVISIBLE);
        newPwdClearBut.setVisibility(View.INVISIBLE);
    }

    /**
     * Launches for a result with REQUEST_CODE; the caller sees RESULT_OK only after a successful
     * change.
     */
    public static void start(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, ChangePwdActivity.class);
        fromActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * setResult comes before finish so the result reaches the caller; finish only schedules
     * teardown, so this still serves as the context for LoginActivity.start, and the session is
     * cleared last, after the user name has been read from it.
     */
    private void logoutAndRelogin(String retMsg) {
        ToastUtil.show("登录密码已经修改，请重新登录！");
        Intent intent = new Intent();
        intent.putExtra("PHONE_NUMBER", UserSession.getInstance().getUserName());
        setResult(Activity.RESULT_OK);
        finish();
        LoginActivity.start(this);
        UserSession.getInstance().clearSession();
    }


    /**
     * Three identical watchers: after any edit an empty field disables confirm at once, otherwise
     * validateInput decides, so the button stays correct whichever field changes last. The empty
     * check also skips validateInput, so clearing a field never raises its toasts.
     */
    private void addTextWatchers() {
        oldPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 0) {
                    confirmButton.setEnabled(false);
                } else {
                    if (validateInput()) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });

        newPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 0) {
                    confirmButton.setEnabled(false);
                } else {
                    if (validateInput()) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });

        reNewPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 0) {
                    confirmButton.setEnabled(false);
                } else {
                    if (validateInput()) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when all three fields have at least six characters, the repeat equals the
     * new password and the new differs from the old. Example: old abc123 and new abc123 give the
     * same-password toast and false; new xyz789 with repeat xyz788 has equal lengths, so the
     * mismatch toast shows; repeat xyz78 is shorter and returns false silently.
     */
    private boolean validateInput() {
        String oldPwd = oldPwdEditText.getText().toString();
        String newPwd = newPwdEditText.getText().toString();
        String reNewPwd = reNewPwdEditText.getText().toString();

        // The same-password check runs first and needs the old password at full length, so a short
        // old password never raises it.
        if (oldPwd.length() >= 6 && oldPwd.equals(newPwd)) {
            ToastUtil.show("新密码不能和旧密码一样！");
        } else if (oldPwd.length() >= 6 && newPwd.length() >= 6 && reNewPwd.length() >= 6 && newPwd.length() == reNewPwd.length()) {
            if (!newPwd.equals(reNewPwd)) {
                ToastUtil.show(R.string.two_pwd_not_same);
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing when no user is logged in. Values are trimmed here while validateInput measured
     * raw text, so surrounding spaces count toward the six-character minimum but are not sent.
     */
    private void submitChange() {
        if (UserSession.getInstance().isLoggedIn()) {
            ProgressDialog.showProgress(this);
            // Stays disabled until responseHandler either finishes the screen or re-enables it, so
            // a second tap cannot send a duplicate request.
            confirmButton.setEnabled(false);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
            parameters.add(new BasicNameValuePair("newPassword", newPwdEditText.getText().toString().trim()));
            parameters.add(new BasicNameValuePair("oldPassword", oldPwdEditText.getText().toString().trim()));
            httpHelper.sendRequest("/user/user/updLoginPwd", parameters, responseHandler);
        }
    }

    @Override
    public void onClick(View view) {
        EditText editText = null;
        switch (view.getId()) {
            case R.id.btn_confirm:
                submitChange();
                break;
            case R.id.imageview_public_old_pwd_state:
                // HideReturnsTransformationMethod shows characters as typed,
                // PasswordTransformationMethod masks them; the icon image is switched along with
                // the mode.
                if (!oldPwdState) { //显示
                    oldPwdPublicBut.setImageResource(R.drawable.eye_pressed);
                    oldPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else { // 隐藏
                    oldPwdPublicBut.setImageResource(R.drawable.eye_normal);
                    oldPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                oldPwdState = !oldPwdState;
                oldPwdEditText.postInvalidate();
                editText = oldPwdEditText;

                // 光标跳到最后
                Editable editable = editText.getText();
                Selection.setSelection(editable, editable.length());
                break;
            // One toggle puts both the new and the repeat field in the same mode, so the user can
            // compare them, and both cursors are moved to the end afterwards.
            case R.id.imageview_public_new_pwd_state:
                if (!newPwdState) { //显示
                    newPwdPublicBut.setImageResource(R.drawable.eye_pressed);
                    newPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    reNewPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else { // 隐藏
                    newPwdPublicBut.setImageResource(R.drawable.eye_normal);
                    newPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    reNewPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPwdState = !newPwdState;

                newPwdEditText.postInvalidate();
                newPwdEditText.setSelection(newPwdEditText.getText().toString().length());
                reNewPwdEditText.postInvalidate();
                reNewPwdEditText.setSelection(reNewPwdEditText.getText().toString().length());
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the layout is set first, initViews then finds the views, and addTextWatchers
     * needs the fields those lookups assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        controller = new LoginController(this);
        initViews();
        addTextWatchers();
    }
}
