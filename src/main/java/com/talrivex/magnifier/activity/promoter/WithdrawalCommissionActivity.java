/*
 * Moves the partner's withdrawable commission into the account balance. The amount arrives as the
 * intent extra "withdrawalCommission" and is shown formatted. Pressing the withdrawal button calls
 * draw, which posts the token and that whole amount to "/promotion/draw-commission" while a
 * progress dialog is shown. On success the screen closes; on a rejected request it shows the
 * server message and stays open.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

/**
 * 佣金提现：把可提佣金（extra "withdrawalCommission"）转入账户余额。
 */
public class WithdrawalCommissionActivity extends BaseActivity {

    private double commission;
    private TextView commissionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_commission);
        // A missing extra gives 0, so the screen shows a zero amount and the request would send
        // "0.0".
        commission = getIntent().getDoubleExtra("withdrawalCommission", 0);
        commissionText = (TextView) findViewById(R.id.tv_withdrawal_commission);
        commissionText.setText(FinancialUtil.formatAmount(commission));
        findViewById(R.id.btn_withdrawal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draw();
            }
        });
    }

    private void draw() {
        // The dialog opened here is closed in both the response listener and the error listener,
        // so neither path leaves it on screen.
        ProgressDialog.showProgress(this);
        // The model Response is written with its full name because the plain name Response already
        // refers to Volley's Response through the import.
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<Object>>()
                .url(ApiConfig.buildUrl("/promotion/draw-commission"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("amount", String.valueOf(commission))
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                        ProgressDialog.dismissProgress();
                        // Only a successful response finishes the activity; otherwise the server's
                        // message is shown and the user can press the button again.
                        if (response.isSuccess()) {
                            ToastUtil.show("佣金已转入账户余额");
                            finish();
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The inherited error handling runs first, then the dialog is dismissed.
                        super.onErrorResponse(error);
                        ProgressDialog.dismissProgress();
                    }
                })
                .build()
                .send(getRequestTag());
    }
}
