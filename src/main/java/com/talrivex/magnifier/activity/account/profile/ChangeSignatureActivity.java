/*
 * Edits the user's personal signature: the field starts with the session's signature, a counter
 * shows how many of 50 characters remain, and the save handler trims the text and posts it with
 * the token through HttpServiceHelper. On code 200 responseHandler stores the text in UserSession
 * and in SharedPreferences, then closes the screen; otherwise it shows the server message and
 * re-enables save.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeSignatureActivity extends BaseActivity {

    private TextView counterView;
    private EditText signatureEditText;
    private Button saveButton;

    private HttpServiceHelper httpHelper = new HttpServiceHelper();
    /**
     * Only feeds the counter: remaining is 50 minus the length, so 12 characters show 38.
     */
    private int maxLength = 50;

    /**
     * Runs on the thread that built the activity; what of 1 carries the body in obj, while
     * anything else, or a parse failure caught below, counts as a network error.
     */
    private Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                ProgressDialog.dismissProgress();
                if (message != null) {
                    if (message.what != 1) {
                        ToastUtil.show(R.string.network_error);
                        saveButton.setEnabled(true);
                    } else {
                        String stringFromNet = (String) message.obj;
                        int retCode = Integer.parseInt(Util.getJsonValue(stringFromNet, "code"));
                        String retMsg = Util.getJsonValue(stringFromNet, "msg");
                        if (retCode != 200) {
                            ToastUtil.show(retMsg);
                            saveButton.setEnabled(true);
                        } else {
                            // Success also shows the server msg; the session value is read from
                            // the field again, trimmed the same way submitSignature sent it.
                            ToastUtil.show(retMsg);
                            UserSession.getInstance().setPersonSign(signatureEditText.getText().toString().trim());
                            // Reads the value back from the session so the stored copy and the
                            // session hold the same text.
                            saveSignatureLocally(UserSession.getInstance().getPersonSign());
                            ChangeSignatureActivity.this.finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(R.string.network_error);
                saveButton.setEnabled(true);
            }
            return false;
        }
    });

    private void initViews() {
        counterView = (TextView) findViewById(R.id.textview_counter);
        signatureEditText = (EditText) findViewById(R.id.editText_signature);
        saveButton = (Button) findViewById(R.id.btn_save);

        signatureEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                counterView.setText(String.valueOf(maxLength - editable.toString().length()));
                // Enabled for any non-empty text, even spaces only, which trim turns into an empty
                // submission.
                if (editable.toString().length() < 1) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });

        // Set after the watcher is added so it fires once and initializes the counter and save
        // button; a null signature shows empty text, leaving the counter at 50 and save disabled.
        signatureEditText.setText(UserSession.getInstance().getPersonSign());

        // Guarded because length() on a null signature would throw.
        if (UserSession.getInstance().getPersonSign() != null)
            signatureEditText.setSelection(UserSession.getInstance().getPersonSign().length());
    }


    private void saveSignatureLocally(String signature) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("sp_file_login", Context.MODE_PRIVATE);
        // commit writes synchronously on this thread, and its result is ignored.
        sharedPreferences.edit().putString("sp_person_sign", signature).commit();
    }

    private void submitSignature(String signature) {
        if (UserSession.getInstance().isLoggedIn()) {
            ProgressDialog.showProgress(this);
            // Kept disabled until the reply re-enables it or the screen closes.
            saveButton.setEnabled(false);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
            parameters.add(new BasicNameValuePair("personalSign", signature));
            httpHelper.sendRequest("/user/user/updPersonalSign", parameters, responseHandler);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_signature);
        initViews();
    }

    /**
     * Public with a single View argument, the signature a layout's android:onClick attribute
     * requires.
     */
    public void saveBtnListener(View view) {
        submitSignature(signatureEditText.getText().toString().trim());
    }
}
