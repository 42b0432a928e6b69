/*
 * Builds a recharge screen for a two-step order. pay first asks the app server's rongPay/payOrder
 * endpoint for a set of order fields. submitOrder then posts those fields to the order URL
 * returned in them. A returned code URL opens QRPayActivity; a missing one shows an alert. The
 * payment rows come from a "typeStr" extra that onCreate reads before calling super.onCreate, so
 * initPayTypes can use it.
 */
package com.talrivex.magnifier.activity.account.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.coin.RongzhiPayModel;
import com.talrivex.magnifier.model.newmodel.RongzhiResponse;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.math.BigDecimal;

public class RongzhiRechargeActivity extends RechargeBaseActivity {
    private static final String TAG = "RongzhiRechargeActivity";
    private static final String TYPE_EXTRA_KEY = "typeStr";
    /**
     * For example, "1-0" enables only WeChat and "0-1" only Alipay. Positions after the second are
     * ignored.
     */
    private String payTypeConfig;//单独支付配置的类型，以"-"隔开，顺序为微信支付，支付宝支付

    @Override
    public void pay(final BigDecimal amount, int payType) {
        // Always requests an Alipay order; the selected row index is not used.
        requestPayOrder(amount, "alipay");
    }

    private void submitOrder(String gid,String orderidinf, String totalPrice,
                             String ordertitle, String goodsname,String goodsdetail,
                             String backUrl, String url,String id,String appid,String posttime,
                             String sign) {
        // Keeps a progress dialog up for the second request after requestPayOrder dismissed its
        // own.
        ProgressDialog.showProgress(RongzhiRechargeActivity.this);
        // The target URL and every parameter come from the server's reply; backUrl is sent under
        // the name "bgRetUrl".
        new RequestBuilder<RongzhiResponse>()
                .url(url)
                .addParam("gid", gid)
                .addParam("orderidinf", orderidinf)
                .addParam("totalPrice", totalPrice)
                .addParam("ordertitle", ordertitle)
                .addParam("goodsname", goodsname)
                .addParam("goodsdetail", goodsdetail)
                .addParam("bgRetUrl", backUrl)
                .addParam("id", id)
                .addParam("appid", appid)
                .addParam("posttime", posttime)
                .addParam("sign", sign)
                .type(new TypeToken<RongzhiResponse>() {
                }.getType()).listener(new Response.Listener<RongzhiResponse>() {
            @Override
            public void onResponse(RongzhiResponse response) {
                ProgressDialog.dismissProgress();
                Log.e("456", "onResponse: "+response.toString());
                // A code URL means the order can be paid by QR, so it is passed to QRPayActivity
                // as "qrurl"; without one the user sees a failure alert.
                if (response.getCodeurl() != null) {
                    Intent intent = new Intent(RongzhiRechargeActivity.this,QRPayActivity.class);
                    intent.putExtra("qrurl",response.getCodeurl());
                    startActivity(intent);
                } else
                    showAlertDialog("支付失败！");
            }
        }).errorListener(new SimpleErrorListener(true) {
            @Override
            public void onErrorResponse(VolleyError e) {
                // The alert is shown before the shared error handling runs.
                ProgressDialog.dismissProgress();
                showAlertDialog("支付失败！");
                super.onErrorResponse(e);
            }
        }).build().send(getRequestTag());
    }

    private void requestPayOrder(BigDecimal amount,String typeStr) {
        ProgressDialog.showProgress(this);
        String url = ApiConfig.buildUrl("/trade/rongPay/payOrder");
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<RongzhiPayModel>>()
                .url(url)
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("amount", amount)
                .addParam("payType", typeStr)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<RongzhiPayModel>>() {
                }.getType()).listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<RongzhiPayModel>>() {
            @Override
            public void onResponse(com.talrivex.magnifier.model.newmodel.Response<RongzhiPayModel> response) {
                ProgressDialog.dismissProgress();
                // Moves on to the second request only when the reply is successful and carries
                // data. Otherwise the server's message is toasted if there is one.
                if (response.isSuccess() && response.hasData()) {
                    RongzhiPayModel model = response.getData();
                    submitOrder(model.getGid(),model.getOrderidinf(),model.getTotalPrice(),model.getOrdertitle(),model.getGoodsname(),
                            model.getGoodsdetail(),model.getBgRetUrl(),model.getRzfOrderUrl(),model.getId(),model.getAppid(),model.getPosttime(),
                            model.getSign());
                } else {
                    if (response != null && response.getMsg() != null)
                        ToastUtil.show(response.getMsg());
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
        // With a minimum of 0, the box starts at "0" and any amount whose whole part is at least 0
        // passes validation.
        minAmount = 0;
    }

    @Override
    public void initExtra() {

    }

    @Override
    public void initPayTypes() {
        if (payTypeConfig != null) {
            Log.e(TAG, "initPayTypeBtn: "+payTypeConfig);
            // Integer.valueOf throws NumberFormatException for a part that is not a number, for
            // example "a-1".
            String[] config = payTypeConfig.split("-");
            for (int i = 0; i < config.length; i++) {
                // Only indices 0 and 1 are checked, so a third part adds nothing.
                if (i == 0 && Integer.valueOf(config[0]) != 0){
                    payTypes.add(PayTypeCode.WEIXIN);
                }else if (i == 1 && Integer.valueOf(config[1]) != 0){
                    payTypes.add(PayTypeCode.ALIPAY);
                }
            }
        } else {
            // Without a config both WeChat and Alipay are offered, with WeChat first and therefore
            // preselected.
            payTypes.add(PayTypeCode.WEIXIN);
            payTypes.add(PayTypeCode.ALIPAY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because super.onCreate calls initPayTypes.
        if (getIntent().getStringExtra(TYPE_EXTRA_KEY) != null) {
            payTypeConfig = getIntent().getStringExtra(TYPE_EXTRA_KEY);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes the pay-type config under the same key that onCreate reads.
     */
    public static void start(Activity activity, String typeStr) {
        Intent intent = new Intent(activity, RongzhiRechargeActivity.class);
        intent.putExtra(TYPE_EXTRA_KEY, typeStr);
        activity.startActivity(intent);
    }
}
