/*
 * Base order screen for one commodity: it reads the product, order direction and a starting quote
 * from the launching intent's "BUNDLE" extra, then keeps the shown order price current from a
 * Netty quote stream and asks the server whether the market is open. onCreate runs parserIntent,
 * initData, initViews and subscribeQuota in that order, so product and quotaData are set before
 * the views are first filled and before any quote arrives. Each incoming quote for the matching
 * instrument replaces quotaData and goes through updateQuota, which subclasses extend. onResume
 * resumes the shared NettyClient and re-requests market status, whose result drives the abstract
 * setTradeEnabled.
 */
package com.talrivex.magnifier.activity.commodity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.futures.FuturesStatus;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.ComputeUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

public abstract class CommodityQuotaActivity extends BaseActivity {
    //===========================PROTECTED START===========================
    // 订单方向
    protected int orientation;

    /**
     * Set in parserIntent; quote filtering, the title bar and the status request read its
     * instrument code and ID.
     */
    protected Product product;
    /**
     * Latest quote: it starts as the one passed in the intent and is replaced by each matching
     * Netty quote; getOrderPrice reads it.
     */
    protected FuturesQuotaData quotaData;
    //===========================PROTECTED END===========================

    protected FuturesStatus futuresStatus;

    //===========================PRIVATE START===========================
    private TextView buyPriceView;
    private TextView quotaChangeView;
    /**
     * Kept so unsubscribeQuota can remove the same handler it registered; it is null when not
     * subscribed.
     */
    private NettyHandler nettyHandler;
    //===========================PRIVATE END===========================

    public abstract int getLayoutId();

    /**
     * 单品报价
     */
    protected void updateQuota(final FuturesQuotaData quotaData) {
        // The text comes from the stored quotaData via getOrderPrice, not from the argument; the
        // Netty handler assigns the field before calling this, so both hold the same quote.
        if (buyPriceView != null) buyPriceView.setText(formatPrice());
    }

    // 交易状态
    public abstract void setTradeEnabled(boolean enabled);

    private String formatPrice() {
        double orderPrice = getOrderPrice();
        // getOrderPrice returns -1 when there is no usable price, which shows as the dash
        // placeholder; any price of zero or more is formatted for the product.
        return orderPrice >= 0 ? FinancialUtil.formatPrice(orderPrice, product) : "— —";
    }

    protected double computeChangeRate(final FuturesQuotaData quotaData, int scale) {
        // Change of the last price against the previous close, to the given scale, as ComputeUtil
        // computes it.
        return ComputeUtil.changeRate(
                quotaData.getPreClosePrice(),
                quotaData.getLastPrice(), scale);
    }

    /**
     * 处理Netty回调
     */
    private void subscribeQuota() {
        nettyHandler = new NettyHandler() {
            @Override
            public void onError(String errorMessage) {
                SimpleLogger.log("NettyHandler.onError", errorMessage);
            }

            @Override
            public void onReceiveSingleData(FuturesQuotaData data) {
                if (data == null) return;
                if (product == null) return;
                // The incoming instrument ID only has to contain the product's instrument code,
                // compared in upper case, so ID "ab123" with code "AB" passes and quotes for other
                // instruments are dropped.
                if (!data.getInstrumentID().toUpperCase().contains(
                        product.getInstrumentCode().toUpperCase())) return;
                CommodityQuotaActivity.this.quotaData = data;
                updateQuota(CommodityQuotaActivity.this.quotaData);
            }
        };
        // Registers with the singleton client; the handler stays registered until onDestroy calls
        // unsubscribeQuota.
        NettyClient.getInstance().addHandler(nettyHandler);
    }

    private void unsubscribeQuota() {
        if (nettyHandler != null) {
            NettyClient.getInstance().removeHandler(nettyHandler);
            // Cleared so that a second call does nothing.
            nettyHandler = null;
        }
    }

    protected String getPriceLabel() {
        if (orientation == 0) return getString(R.string.buy_long_price);
        else if (orientation == 1) return getString(
                R.string.buy_short_price);
        // Any orientation other than 0 or 1 gives null; parserIntent uses -1 when the bundle has
        // none.
        return null;
    }

    // B买，S卖
    protected String getDirectionCode() {
        if (orientation == 0) return "B";
        else if (orientation == 1) return "S";
        // An unknown orientation has no direction code.
        return null;
    }

    /**
     * A long order (0) is priced at the best ask and a short order (1) at the best bid. For
     * example, orientation 0 with a null ask1 returns -1 even when bid1 is set.
     */
    protected double getOrderPrice() {
        if (quotaData != null) {
            if (orientation == 0) {
                if (quotaData.getAskPrice1() != null) {
                    return quotaData.getAskPrice1();
                }
            } else if (orientation == 1) {
                if (quotaData.getBidPrice1() != null) {
                    return quotaData.getBidPrice1();
                }
            }
        }
        return -1;
    }

    private void handleFuturesStatus(final Response<FuturesStatus> response) {
        // The status is stored even when null; a null body neither changes the trade state nor
        // shows a dialog.
        futuresStatus = response.getData();
        if (futuresStatus != null) {
            setTradeEnabled(futuresStatus.isSalable());
            if (!futuresStatus.isSalable()) {
                showMarketStatusDialog();
            }
        }
    }

    protected void requestFuturesStatus() {
        // The progress dialog is dismissed in both callbacks; a response that is not a success
        // leaves the status and trade state as they were.
        ProgressDialog.showProgress(this);
        // futureType carries the instrument code and futureCode the instrument ID; both come from
        // product, which parserIntent sets in onCreate before onResume sends this.
        new RequestBuilder<Response<FuturesStatus>>()
                .url(ApiConfig.buildUrl("/market/market/futuresStatus"))
                .addParam("futureType", product.getInstrumentCode())
                .addParam("futureCode", product.getInstrumentID())
                .type(new TypeToken<Response<FuturesStatus>>() {
                }.getType())
                .listener(new com.android.volley.Response.Listener<Response<FuturesStatus>>() {
                    @Override
                    public void onResponse(Response<FuturesStatus> response) {
                        ProgressDialog.dismissProgress();
                        if (response.isSuccess()) {
                            handleFuturesStatus(response);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        ProgressDialog.dismissProgress();
                    }
                })
                .build()
                .send(getRequestTag());
    }

    protected void showMarketStatusDialog() {
        // Builds the closed-market text in two colors and sizes and shows it in a non-cancelable
        // dialog that only the positive button closes.
        SpannableStringBuilder message = TextUtil.buildStyledText(
                getString(R.string.market_status),
                Color.BLACK,
                getResources().getColor(R.color.share_red),
                14, 12);
        TextView v = new TextView(this);
        v.setGravity(Gravity.CENTER);
        v.setLineSpacing(0, 1.2f);
        v.setText(message);

        new MessageDialog.Builder(this)
                .setView(v)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View container) {
        super.initViews(container);
        // 动态标题
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The title is set only when the layout has a title bar and a product was parsed.
        if (titleBar != null && product != null) {
            titleBar.setTitleAndSubtitle(product.getCommodityName(), product.getInstrumentID());
        }

        // 动态买入价格文字说明
        TextView buyPriceLabel = (TextView) findViewById(R.id.tv_buy_price_orientation);
        // The label comes from getPriceLabel, which subclasses override.
        if (buyPriceLabel != null)
            buyPriceLabel.setText(getPriceLabel());

        // 订单价格
        buyPriceView = (TextView) findViewById(R.id.tv_buy_price);
        if (buyPriceView != null) {
            // This first price comes from the quote passed in the intent, before any Netty update.
            buyPriceView.setText(formatPrice());
        }

        // 实时行情
        quotaChangeView = (TextView) findViewById(R.id.tv_quota_change);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent values must be in the fields before initViews reads them for the title, label
        // and price.
        parserIntent(getIntent());
        initData();
        initViews(getLayoutId());
        // Subscribed last, so updateQuota finds buyPriceView already bound.
        subscribeQuota();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsubscribeQuota();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared singleton client while the screen is hidden; onResume resumes it.
        NettyClient.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NettyClient.getInstance().resume();
        // Market status is requested again on each resume, so coming back to the screen refreshes
        // whether trading is allowed.
        requestFuturesStatus();
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        // A missing ORIENTATION gives -1, which matches neither direction in the price, label and
        // code methods.
        orientation = bundle.getInt("ORIENTATION", -1);
        product = (Product) bundle.getSerializable("product_product");
        quotaData = (FuturesQuotaData) bundle.getSerializable("QUOTA_DATA");
    }
}
