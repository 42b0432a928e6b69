/*
 * Collects a reason for applying as a promoter and posts it with the session token. A reason that
 * is empty after trimming is rejected with a toast and sends nothing. On success the activity sets
 * result code 4352 and finishes; on failure it shows the server message and stays open. The
 * progress dialog is closed on both the success path and the error path.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

/**
 * 申请成为合伙人：填写申请理由并提交；提交成功后以 4352 返回，申请页据此显示审核中。
 */
public class PromoterApplyReasonActivity extends BaseActivity {

    /**
     * A custom result code, different from RESULT_OK (-1) and RESULT_CANCELED (0). Leaving with
     * the back button returns RESULT_CANCELED instead.
     */
    public static final int RESULT_APPLIED = 4352;

    private EditText reasonEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoter_apply_reason);
        reasonEditText = (EditText) findViewById(R.id.et_apply_reason);
        findViewById(R.id.btn_submit_reason).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming makes an input of only spaces, such as "   ", count as empty.
        String reason = reasonEditText.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.show("请填写申请理由");
            return;
        }
        // The dialog appears only after validation passes, so the early return leaves no dialog to
        // close.
        ProgressDialog.showProgress(this);
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<Object>>()
                .url(ApiConfig.buildUrl("/promotion/apply-promote"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("reason", reason)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                        ProgressDialog.dismissProgress();
                        if (response.isSuccess()) {
                            // The result is set before finish() so the caller receives it.
                            setResult(RESULT_APPLIED);
                            finish();
                        } else {
                            // The screen stays open with the entered text, so the user can edit it
                            // and submit again.
                            ToastUtil.show(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The shared error handling runs first, and the dialog is closed after it.
                        super.onErrorResponse(error);
                        ProgressDialog.dismissProgress();
                    }
                })
                .build()
                .send(getRequestTag());
    }
}
