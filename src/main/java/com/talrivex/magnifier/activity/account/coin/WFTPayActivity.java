/*
 * Offers quick amounts of 8000 to 20000 and optional WeChat and Alipay rows configured by a
 * "typeStr" extra, as the Rongzhi screen does. pay converts yuan to fen and posts it to the
 * WFTPay/orderPay endpoint with the selected row's position plus one. When the reply's code is
 * 200, the returned pay URL opens WFTWebPayActivity. Any other code, or a network error, shows a
 * system-error toast.
 */
package com.talrivex.magnifier.activity.account.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.coin.WFTPayModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.lib_wftpay.WFTWebPayActivity;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.math.BigDecimal;

public class WFTPayActivity extends RechargeBaseActivity {
    /**
     * Installed through setAmounts before super.onCreate, so initViews shows these four values.
     */
    public int[] amountOptions = {8000, 10000, 15000, 20000};
    private static final String TYPE_EXTRA_KEY = "typeStr";
    private String payTypeConfig;//单独支付配置的类型，以"-"隔开，顺序为微信支付，支付宝支付

    private void requestPayOrder(int payType, BigDecimal amount) {
        ProgressDialog.showProgress(this);
        String url = ApiConfig.buildUrl("/trade/WFTPay/orderPay");
        new RequestBuilder<WFTPayModel>()
                .url(url)
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("total_fee", amount.intValue())
                .addParam("payType", payType + 1)
                .type(new TypeToken<WFTPayModel>() {
                }.getType()).listener(new Response.Listener<WFTPayModel>() {
            @Override
            public void onResponse(WFTPayModel model) {
                ProgressDialog.dismissProgress();
                if (model.getCode() == 200) {
                    // The data's pay URL is handed to WFTWebPayActivity under "qrurl".
                    setAmountText(model.getData().getPayUrl());
                } else {
                    ToastUtil.show("系统异常！");
                }
            }
        }).errorListener(new SimpleErrorListener(true) {
            @Override
            public void onErrorResponse(VolleyError e) {
                ProgressDialog.dismissProgress();
                ToastUtil.show("系统异常！");
                super.onErrorResponse(e);
            }
        }).build().send(getRequestTag());
    }

    public static void start(Activity activity, String typeStr) {
        Intent intent = new Intent(activity, WFTPayActivity.class);
        intent.putExtra(TYPE_EXTRA_KEY, typeStr);
        activity.startActivity(intent);
    }

    @Override
    public void pay(BigDecimal amount, int payType) {
        // Multiplying by 100 turns yuan into fen, for example 50.00 into 5000.00.
        requestPayOrder(payType, amount.multiply(new BigDecimal(100)));
    }

    /**
     * Private and separate from the base class's setAmountText; this one opens the web pay screen.
     */
    private void setAmountText(String data) {
        Intent intent = new Intent();
        intent.setClass(this, WFTWebPayActivity.class);
        intent.putExtra("qrurl", data);
        startActivity(intent);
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
        // Same format as the Rongzhi screen: a non-zero first part adds WeChat and a non-zero
        // second part adds Alipay, for example "1-1" adds both.
        if (payTypeConfig != null) {
            String[] config = payTypeConfig.split("-");
            for (int i = 0; i < config.length; i++) {
                if (i == 0 && Integer.valueOf(config[0]) != 0) {
                    payTypes.add(PayTypeCode.WEIXIN);
                } else if (i == 1 && Integer.valueOf(config[1]) != 0) {
                    payTypes.add(PayTypeCode.ALIPAY);
                }
            }
        } else {
            // Without a config both rows are shown, so WeChat sits at index 0 and starts selected.
            payTypes.add(PayTypeCode.WEIXIN);
            payTypes.add(PayTypeCode.ALIPAY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Amounts and config must both be in place before super.onCreate, which builds the views
        // from them.
        setAmounts(amountOptions);
        if (getIntent().getStringExtra(TYPE_EXTRA_KEY) != null) {
            payTypeConfig = getIntent().getStringExtra(TYPE_EXTRA_KEY);
        }
        super.onCreate(savedInstanceState);
    }
}
