/*
 * Turns a validated amount into a payment through the SMPayUtil SDK. pay ignores the row index and
 * posts the amount with channel 2 to the shoumiPay/payOrder endpoint. When the reply's code is
 * 200, the string form of its data is handed to SMPayUtil.Init on the UI thread. initPayTypes adds
 * nothing, so the base screen hides the payment rows and selectedPay stays -1.
 */
package com.talrivex.magnifier.activity.account.coin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.pelrotia.util.SMPayUtil;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.coin.ShoumiPayModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.math.BigDecimal;

public class ShoumiPayRechargeActivity extends RechargeBaseActivity {
    private static final String TAG = "ShoumiPayRechargeActivi";
    @Override
    public void pay(final BigDecimal amount, int payType) {
        requestPayOrder(amount);
    }

    /**
     * A separate method from the base class's private setAmountText, since private methods are not
     * overridden. This one starts the payment SDK rather than setting text.
     */
    private void setAmountText(final String data) {
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SMPayUtil.Init(ShoumiPayRechargeActivity.this, data);
            }
        });
    }

    private void requestPayOrder(BigDecimal amount) {
        ProgressDialog.showProgress(this);
        String url = ApiConfig.buildUrl("/trade/shoumiPay/payOrder");
        new RequestBuilder<ShoumiPayModel>()
                .url(url)
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("amount", amount)
                .addParam("channel", 2)
                .type(new TypeToken<ShoumiPayModel>() {
                }.getType()).listener(new Response.Listener<ShoumiPayModel>() {
            @Override
            public void onResponse(ShoumiPayModel model) {
                ProgressDialog.dismissProgress();
                // Code 200 is the only success case; any other code toasts the server's message
                // when it has one.
                if (model.getCode()==200) {
                    Log.e(TAG, "onResponse: "+model.getData().toString() );
                    setAmountText(model.getData().toString());
                } else {
                    if (model != null && model.getMsg() != null)
                        ToastUtil.show(model.getMsg());
                }
            }
        }).errorListener(new SimpleErrorListener(true) {
            @Override
            public void onErrorResponse(VolleyError e) {
                ProgressDialog.dismissProgress();
                super.onErrorResponse(e);
            }
        }).build().send(getRequestTag());
    }
    @Override
    public void clearMinAmount() {
        // A minimum of 0 lets any amount whose whole part is at least 0 through validation.
        minAmount = 0;
    }

    @Override
    public void initExtra() {

    }

    @Override
    public void initPayTypes() {
    }

    /**
     * Starts the screen without extras; nothing here reads any.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ShoumiPayRechargeActivity.class);
        activity.startActivity(intent);
    }
}
