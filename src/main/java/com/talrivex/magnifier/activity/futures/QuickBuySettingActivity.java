/*
 * Lets the user switch quick ordering on or off for one product. onCreate reads the product and
 * trading end time from the intent, sets up the views with the embedded GoldPayConfigFragment, and
 * then requests the trader list. That list is filtered by fund type and handed to the fragment
 * together with any saved quick-buy settings. The confirm button reads and writes the on/off state
 * and order settings through AppPrefs, keyed by lobby type, user secret and instrument ID, and the
 * fragment becomes read-only while quick buy is on. A guide overlay is shown once per user and
 * screen.
 */
package com.talrivex.magnifier.activity.futures;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bvin.lib.module.net.volley.VolleyRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.features.GoldPayConfigFragment;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.GoldStockTrader;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.ProductRequestPresenter;
import com.miberio.magnifier.utils.DisplayUtil;
import com.miberio.magnifier.utils.Logger;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.Iterator;
import java.util.List;

/**
 * 闪电下单设置
 *
 */
public class QuickBuySettingActivity extends BaseActivity {

    /**
     * Request code passed by start, which the calling activity uses to match this screen's result.
     */
    private static final int REQUEST_CODE_QUICK_BUY = 0x481;

    /**
     * Extra key for the end-time string shown in the trade end time view.
     */
    private static final String TRADE_END_TIME_KEY = "CURRENT_TRADE_END_TIME";
    /**
     * 支付配置
     */
    private GoldPayConfigFragment payConfigFragment;

    private Product product;

    private String tradeEndTime;

    private RelativeLayout beginnersGuideLayout;
    private ImageView operationTipsView;

    /**
     * Collects trade count, stop profit (truncated to int, so 150.9 becomes 150), the selected
     * trader's id and rate, the instrument ID and the coupon flag. The fragment must have a
     * current trader, since its id is read directly.
     */
    private FuturesPayOrderData buildPayOrderData() {
        FuturesPayOrderData payOrderData = new FuturesPayOrderData();
        payOrderData.setCount(payConfigFragment.getCurrentTradeCount());
        payOrderData.setStopProfit((int) payConfigFragment.getSelectedStopProfit());
        GoldStockTrader goldStockTrader = payConfigFragment.getCurGoldStockTrader();
        payOrderData.setTraderId(goldStockTrader.getId());
        payOrderData.setRate(goldStockTrader.getRate());
        payOrderData.setFuturesCode(product.getInstrumentID());
        payOrderData.setUseCoupon(payConfigFragment.isCouponChecked());
        return payOrderData;
    }


    /**
     * app页面入口
     */
    public static void start(Activity context, Product product, String endTime) {
        // Launched for a result, which is why start takes an Activity rather than a Context.
        Intent intent = new Intent(context, QuickBuySettingActivity.class);
        intent.putExtra("product_product", product);
        intent.putExtra(TRADE_END_TIME_KEY, endTime);
        context.startActivityForResult(intent, REQUEST_CODE_QUICK_BUY);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; its confirm ticks the agreement
     * box for the user, but quick buy is not opened until the confirm button is pressed again.
     */
    private void showAgreementRequiredDialog(final CheckBox cb) {
        new MessageDialog.Builder(this)
                .setMessage("您尚未勾选《合作协议》\n勾选后方能开启")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cb.setChecked(true);
                    }
                }).create().show();
    }

    /**
     * 请求代理商配置
     */
    private void requestTradeConfig(final String realCode) {
        // The request is built by ProductRequestPresenter with this activity passed in, and
        // onRequestSuccess treats every successful result as the trader list response.
        addRequest(new ProductRequestPresenter<>(realCode).buildRequest(this, this));
    }

    /**
     * 打开协议页面
     *
     * @Title: openProtocol
     */
    private void openProtocol(String title, String urlPath) {
        // The path is appended directly to the host, so it must carry any separator it needs.
        String url = ApiConfig.getHost() + urlPath;
        WebViewActivity.openWeb(this, title, url);
    }

    /**
     * 应用代理商
     *
     * @Title: applyTraders
     */
    private void applyTraders(List<GoldStockTrader> traders) {
        // Does nothing if the fragment is missing. Saved quick-buy data is applied first, then the
        // trader list; if quick buy is already on, the fragment is made read-only so the stored
        // settings cannot be edited.
        if (payConfigFragment != null) {
            String secret = UserSession.getInstance().getUserSecret();
            String futuresCode = product.getInstrumentID();
            int lobbyType = product.getLobbyType();
            FuturesPayOrderData futuresQuickBuySet = AppPrefs.getInstance().getQuickBuyData(lobbyType, secret,
                    futuresCode);
            if (futuresQuickBuySet != null) {
                payConfigFragment.setQuickBuyData(futuresQuickBuySet);
            }
            payConfigFragment.setAndUpdateStockTraders(traders);
            if (AppPrefs.getInstance().isQuickBuyEnabled(lobbyType, secret,
                    futuresCode)) {
                payConfigFragment.setReadOnly(true);
            }
        }
    }

    /**
     * Enabled shows the close label and hides the icon; the agreement row becomes INVISIBLE rather
     * than GONE, so it keeps its space.
     */
    private void updateQuickBuyState(boolean enable) {
        String text = enable ? "关闭" : "请开启";
        ((TextView) findViewById(R.id.tv_quick_buy_state)).setText(text);
        findViewById(R.id.iv_quick_buy_icon).setVisibility(enable ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_agreement).setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shown when no stop-profit choice has been made yet; it only dismisses.
     */
    private void showFirstOrderTip() {
        new MessageDialog.Builder(this)
                .setMessage("首次下单需要选择止损、止盈额度\n下次将会记住您的选择")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Confirming also finishes this screen.
     */
    private void showEnabledDialog() {
        new MessageDialog.Builder(this)
                .setMessage("您已成功开启快速下单\n(试用期间免费)")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }


    /**
     * Two exits: back to quotes finishes the screen, while reset makes the fragment editable
     * again, refreshes the coupon, switches the labels to the off state and calls closeQuickBuy
     * for the same key.
     */
    private void showDisabledDialog() {
        new MessageDialog.Builder(this)
                .setMessage("您已成功关闭闪电下单")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("返回行情", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("重新设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (payConfigFragment != null) {
                            payConfigFragment.setReadOnly(false);
                            payConfigFragment.updateCoupon();
                            updateQuickBuyState(false);
                            String secret = UserSession.getInstance()
                                    .getUserSecret();
                            int lobbyType = product.getLobbyType();
                            String futuresCode = product.getInstrumentID();
                            AppPrefs.getInstance().closeQuickBuy(lobbyType, secret,
                                    futuresCode);
                        }
                    }
                })
                .create().show();
    }

    /**
     * 获取协议标题
     *
     * @Title: getProtocolTitle
     */
    private String getProtocolTitle() {
        // Returns null when no product is set; otherwise wraps the commodity name in title marks
        // with the agreement suffix.
        return product != null ? "《" + product.getCommodityName() + "合作协议》" : null;
    }

    /**
     * 应用代理商配置
     */
    public void handleTradersResponse(Response<List<GoldStockTrader>> response) {
        // The base handler runs first. A null or failed response, or null data, applies nothing.
        super.onRequestSuccess(response);
        Logger.debug("onRequestSuccess", response);
        if (response != null && response.isSuccess()) {
            List<GoldStockTrader> traders = response.getData();
            if (traders != null) {
                // 按资金类型过滤代理商
                if (product.getLobbyType() == 1) {
                    for (Iterator<GoldStockTrader> iterator = traders.iterator(); iterator.hasNext(); ) {
                        int type = iterator.next().getFundType();
                        if (1 == type) {
                            iterator.remove();
                        }
                    }
                } else {
                    for (Iterator<GoldStockTrader> iterator = traders.iterator(); iterator.hasNext(); ) {
                        int type = iterator.next().getFundType();
                        if (type == 0) {
                            iterator.remove();
                        }
                    }
                }
                Logger.debug("final", traders);
                applyTraders(traders);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (product != null) {
            titleBar.setTitleAndSubtitle(product.getCommodityName(), product.getInstrumentID());
        }
        TextView tv = (TextView) findViewById(R.id.tv_trade_end_time);
        if (!TextUtils.isEmpty(tradeEndTime)) {
            tv.setText(tradeEndTime);
        }
        // The enabled state is read once here for the initial labels; the confirm handler rereads
        // AppPrefs on each click, so it sees changes made by the dialogs.
        final String secret = UserSession.getInstance().getUserSecret();
        boolean quickBuyEnabled = AppPrefs.getInstance().isQuickBuyEnabled(
                product.getLobbyType(), secret,
                product.getInstrumentID());
        // The fragment is found by id in the inflated layout, so the layout must already be set.
        payConfigFragment = (GoldPayConfigFragment) getSupportFragmentManager().findFragmentById(
                R.id.fg_pay_config);

        if (product != null) {
            payConfigFragment.setProduct(product);// 设置商品
        }

        final CheckBox agreeCb = (CheckBox) findViewById(R.id.agree_protocol_cb);
        findViewById(R.id.ll_confirm_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Branch order: if quick buy is on, it is closed. Otherwise, with the box ticked
                // and stop profit chosen, it is opened. A missing stop-profit choice is checked
                // before the agreement, so a user missing both sees the first-order tip.
                if (AppPrefs.getInstance().isQuickBuyEnabled(product.getLobbyType(),
                        secret, product.getInstrumentID())) {// 开启
                    if (AppPrefs.getInstance().closeQuickBuy(product.getLobbyType(), secret,
                            product.getInstrumentID())) {
                        showDisabledDialog();
                    }
                } else if (agreeCb.isChecked() && payConfigFragment.isStopProfitButtonEnabled()) {
                    // The stop-loss choice is saved before openQuickBuy stores the order data; the
                    // success dialog appears only when openQuickBuy returns true.
                    payConfigFragment.saveQuickBuyStopLoss();
                    if (AppPrefs.getInstance().openQuickBuy(
                            product.getLobbyType(), secret,
                            buildPayOrderData()))
                        showEnabledDialog();
                } else if (!payConfigFragment.isStopProfitButtonEnabled()) {
                    showFirstOrderTip();
                } else if (!agreeCb.isChecked()) {
                    showAgreementRequiredDialog(agreeCb);
                }
            }
        });

        updateQuickBuyState(quickBuyEnabled);

        // The overlay is shown until tapped; the tap hides it and records it under the user secret
        // and class name, so it appears once per user for this screen.
        beginnersGuideLayout = (RelativeLayout) findViewById(R.id.ly_beginners_guide_quick);
        operationTipsView = (ImageView) beginnersGuideLayout.findViewById(R.id.iv_operation_tips);
        String userName = UserSession.getInstance().getUserSecret();
        String className = this.getClass().getName();
        if (!AppPrefs.getInstance().isGuideShown(userName,
                className)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operationTipsView
                    .getLayoutParams();
            // Top margin is 75dp plus 20sp converted to pixels, truncated to int.
            layoutParams.topMargin = (int) (DisplayUtil.dpToPx(75) + DisplayUtil.spToPx(20));
            operationTipsView.setLayoutParams(layoutParams);

            beginnersGuideLayout.setVisibility(View.VISIBLE);
            beginnersGuideLayout.setClickable(true);
            beginnersGuideLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    beginnersGuideLayout.setVisibility(View.GONE);
                    beginnersGuideLayout.setClickable(false);
                    AppPrefs.getInstance().setGuideShown(UserSession.getInstance()
                            .getUserSecret(), QuickBuySettingActivity.this
                            .getClass().getName(), true);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read first so the views can use the product; the trader request is only
        // sent when a product is present.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_quick_buy_setting);
        if (product != null) {
            requestTradeConfig(product.getInstrumentCode());
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        // Failures are only logged; no traders are applied, so the fragment keeps just the
        // product.
        Logger.e("onRequestFailure", error.getMessage());
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        Logger.e("onRequestStart", ((VolleyRequest) request).getRequestInfo());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(Object result) {
        // Unchecked cast: every successful result is taken to be the trader list response.
        handleTradersResponse((Response<List<GoldStockTrader>>) result);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // Same keys as written by start; a missing end time leaves the end time view unchanged in
        // initViews.
        product = (Product) intent.getSerializableExtra("product_product");
        tradeEndTime = intent.getStringExtra(TRADE_END_TIME_KEY);
    }

    /**
     * 查看合作协议
     */
    public void viewProtocol(View v) {
        // Does nothing without a product; otherwise opens the protocol page on the API host.
        if (product != null) {
            openProtocol(getString(R.string.help_protocol), ApiConfig.ApiURL.PROTOCOL_PATH);
        }
    }

}
