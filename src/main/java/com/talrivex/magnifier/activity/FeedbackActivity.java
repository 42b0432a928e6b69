/*
 * Lets a user type feedback, submit it as a POST to /user/feedback/add and open the reply records
 * screen. A TextWatcher keeps a character counter and enables submit only when the trimmed text is
 * non-empty. Submitting checks login, builds the token and content params and passes the request
 * to addRequest, with this activity as listener and error listener. The onRequest overrides
 * disable the button and show a progress dialog while the request is out and restore both
 * afterwards. A successful reply clears the text and closes the screen.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bvin.lib.app.RequestActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.RequestBuilder2;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈：提交反馈内容，可进入回复记录。
 */
public class FeedbackActivity extends RequestActivity<Response<String>> implements View.OnClickListener {

    private EditText feedbackEdit;
    private TextView countText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.feedback_title);
        feedbackEdit = (EditText) findViewById(R.id.et_feedback);
        countText = (TextView) findViewById(R.id.tv_feedback_count);
        submitButton = (Button) findViewById(R.id.btn_feedback_submit);
        submitButton.setOnClickListener(this);
        findViewById(R.id.tv_feedback_replies).setOnClickListener(this);
        // The button state changes only after the first edit, so until then its enabled state
        // comes from the layout.
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length including spaces, so "ab " shows 3/500. The
                // enable check trims, so whitespace-only text shows a count but keeps submit
                // disabled.
                countText.setText(s.length() + "/500");
                submitButton.setEnabled(s.toString().trim().length() > 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback_submit:
                submit(feedbackEdit.getText().toString().trim());
                break;
            case R.id.tv_feedback_replies:
                // 回复记录页随 BaseActivity 编入，按类名启动
                startActivity(new Intent().setClassName(this, "com.talrivex.magnifier.activity.ReplyRecordActivity"));
                break;
        }
    }

    private void submit(String content) {
        // When not logged in, shows a toast and sends nothing.
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtil.show(R.string.not_login_tip);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("content", content);
        // The TypeToken makes the reply parse into Response<String>, matching the activity's type
        // parameter.
        addRequest(RequestBuilder2.create(ApiConfig.buildUrl("/user/feedback/add"))
                .method(Request.Method.POST).params(params)
                .type(new TypeToken<Response<String>>() {
                }.getType())
                .listener(this).errorListener(this).build());
    }

    @Override
    public void onRequestStart(Request<Response<String>> request) {
        super.onRequestStart(request);
        // Disabled while the request is out, so a second tap cannot send the same feedback twice.
        submitButton.setEnabled(false);
        ProgressDialog.showProgress(this);
    }

    @Override
    public void onRequestSuccess(Response<String> response) {
        ProgressDialog.dismissProgress();
        // Re-enabled on any reply, and the server message is shown whether or not it reports
        // success.
        submitButton.setEnabled(true);
        ToastUtil.show(response.getMsg());
        // Only success clears the field and closes; on failure the text stays for another try.
        if (response.isSuccess()) {
            feedbackEdit.setText("");
            finish();
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        ProgressDialog.dismissProgress();
        submitButton.setEnabled(true);
        // Error display is handed to SimpleErrorListener after the dialog and button are restored.
        new SimpleErrorListener(true).onErrorResponse(error);
    }
}
