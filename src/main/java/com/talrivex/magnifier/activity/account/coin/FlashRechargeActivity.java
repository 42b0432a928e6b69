/*
 * Sends the amount and chosen pay type to a pay-order endpoint and, when the reply carries a QR
 * code address, opens QRPayActivity with it. The pay type config comes from the launching intent;
 * initPayTypes reads it, so it is assigned before super.onCreate. payOrderPath is the only step
 * meant to vary, and QianEnRechargeActivity overrides just that.
 */
package com.talrivex.magnifier.activity.account.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.coin.FlashPayModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

import java.math.BigDecimal;

/**
 * 闪付充值：后台下单后返回二维码地址，在 QRPayActivity 里展示。支付方式配置同其他渠道（"微信-支付宝"，如 "1-0"）。
 * 钱恩充值的回复字段与闪付相同（QianEnModel 与 FlashPayModel 同为 amount/source/qrcode），一并按 FlashPayModel 读。
 */
public class FlashRechargeActivity extends RechargeBaseActivity {
    /**
     * Package-visible so QianEnRechargeActivity.start writes the same extra key.
     */
    static final String TYPE_EXTRA_KEY = "typeStr";
    private String payTypeConfig;

    public static void start(Activity activity, String typeStr) {
        Intent intent = new Intent(activity, FlashRechargeActivity.class);
        intent.putExtra(TYPE_EXTRA_KEY, typeStr);
        activity.startActivity(intent);
    }

    /**
     * payType is an index into payTypes, not the value sent to the server.
     */
    @Override
    public void pay(BigDecimal amount, int payType) {
        ProgressDialog.showProgress(this);
        // The server pay type is the list value plus one. With config "0-1", payTypes is [1], so
        // index 0 sends 2; a negative index sends 1.
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<FlashPayModel>>()
                .url(ApiConfig.buildUrl(payOrderPath()))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("amount", amount)
                .addParam("payType", payType >= 0 ? payTypes.get(payType) + 1 : 1)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<FlashPayModel>>() {
                }.getType()).listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<FlashPayModel>>() {
            @Override
            public void onResponse(com.talrivex.magnifier.model.newmodel.Response<FlashPayModel> response) {
                ProgressDialog.dismissProgress();
                // Opens the QR screen only on success with data and a non-null qrcode. Otherwise
                // the server message is toasted if there is one; a failed reply with no message
                // shows nothing.
                if (response.isSuccess() && response.hasData() && response.getData().getQrcode() != null) {
                    Intent intent = new Intent(FlashRechargeActivity.this, QRPayActivity.class);
                    intent.putExtra("qrurl", response.getData().getQrcode());
                    startActivity(intent);
                } else if (response.getMsg() != null) {
                    ToastUtil.show(response.getMsg());
                }
            }
        }).errorListener(new SimpleErrorListener(true) {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Dismisses progress and shows an alert before passing the error on to
                // SimpleErrorListener.
                ProgressDialog.dismissProgress();
                showAlertDialog("支付失败！");
                super.onErrorResponse(e);
            }
        }).build().send(getRequestTag());
    }

    /**
     * 下单地址；钱恩充值（QianEnRechargeActivity）同样的流程换成自己的地址
     */
    protected String payOrderPath() {
        // Default flash-pay order path; subclasses return their own.
        return "/trade/flashPay/payOrder";
    }

    @Override
    public void clearMinAmount() {
        minAmount = 0;
    }

    @Override
    public void initExtra() {
    }

    @Override
    public void initPayTypes() {
        // Parts of the config string are read in order: each of the first two that is non-zero
        // adds its position, 0 or 1. So "1-0" gives [0] and "1-1" gives [0, 1]. A non-numeric part
        // throws NumberFormatException.
        if (payTypeConfig != null) {
            String[] config = payTypeConfig.split("-");
            for (int i = 0; i < config.length && i < 2; i++) {
                if (Integer.valueOf(config[i]) != 0) {
                    payTypes.add(i);
                }
            }
        } else {
            // Without a config both codes are added, WEIXIN first.
            payTypes.add(PayTypeCode.WEIXIN);
            payTypes.add(PayTypeCode.ALIPAY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so payTypeConfig is set when initPayTypes uses it.
        payTypeConfig = getIntent().getStringExtra(TYPE_EXTRA_KEY);
        super.onCreate(savedInstanceState);
    }
}
