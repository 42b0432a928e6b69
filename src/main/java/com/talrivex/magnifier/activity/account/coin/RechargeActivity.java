/*
 * Places a recharge order with the server and, when the server returns order data, opens
 * RechargeQWWapActivity with that data. pay() receives an amount and a position in payTypes, which
 * initPayTypes fills, so the order of those adds decides which payment code is sent. A progress
 * dialog is shown before the request and closed in both the success and the error listener.
 */
package com.talrivex.magnifier.activity.account.coin;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.coin.PrepareInfoQWWapModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

import java.math.BigDecimal;

/**
 * 在线充值（银行卡快捷支付、微信支付）：后台下单后打开支付网关页面（RechargeQWWapActivity），
 * 该页面轮询订单状态。最少充值 50 元。
 */
public class RechargeActivity extends RechargeBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RechargeActivity.class));
    }

    /**
     * payType is a position in payTypes, not a payment code; it must be below payTypes.size(), or
     * the get call throws.
     */
    @Override
    public void pay(BigDecimal amount, int payType) {
        ProgressDialog.showProgress(this);
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<PrepareInfoQWWapModel>>()
                .url(ApiConfig.buildUrl("/trade/qwPay/payOrder"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("amount", amount)
                .addParam("payType", payTypes.get(payType))
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PrepareInfoQWWapModel>>() {
                }.getType()).listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<PrepareInfoQWWapModel>>() {
            @Override
            public void onResponse(com.talrivex.magnifier.model.newmodel.Response<PrepareInfoQWWapModel> response) {
                ProgressDialog.dismissProgress();
                // A successful response with no data opens nothing and shows nothing. A failed
                // response shows a toast only when the server sent a message.
                if (response.isSuccess() && response.hasData()) {
                    Intent intent = new Intent(RechargeActivity.this, RechargeQWWapActivity.class);
                    // The order data travels under the extra key "model", so the screen that reads
                    // it must use the same key.
                    intent.putExtra("model", response.getData());
                    startActivity(intent);
                } else if (response.getMsg() != null) {
                    ToastUtil.show(response.getMsg());
                }
            }
        }).errorListener(new SimpleErrorListener(true) {
            @Override
            public void onErrorResponse(VolleyError e) {
                // The dialog is closed before the shared error handling runs, so it goes away
                // whatever that handling does.
                ProgressDialog.dismissProgress();
                super.onErrorResponse(e);
            }
        }).build().send(getRequestTag());
    }

    /**
     * The empty body means a call to this method changes nothing on this screen.
     */
    @Override
    public void clearMinAmount() {
    }

    @Override
    public void initExtra() {
    }

    /**
     * Adding order sets the index mapping used by pay(): position 0 sends KJ and position 1 sends
     * WEIXIN.
     */
    @Override
    public void initPayTypes() {
        payTypes.add(PayTypeCode.KJ);
        payTypes.add(PayTypeCode.WEIXIN);
    }
}
