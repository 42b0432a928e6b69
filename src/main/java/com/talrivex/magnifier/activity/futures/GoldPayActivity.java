/*
 * Runs the screen where the user places a long or short futures order. startLongOrder and
 * startShortOrder pack a product, a trading status and a quote snapshot into the intent. onCreate
 * unpacks them, builds the views, subscribes to live quotes on the NettyClient singleton, and
 * requests the trade-time info and the trader configurations shown in GoldPayConfigFragment. Quote
 * pushes keep the price label and the fragments' stop-price text current. The confirm button
 * builds a FuturesPayOrderData from the selected fragment and the latest quote and submits it
 * through FuturesPayPresenter. The pay and order-query callbacks then show result dialogs, which
 * end the activity with RESULT_OK or RESULT_CANCELED.
 */
package com.talrivex.magnifier.activity.futures;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.RequestListener;
import cn.bvin.lib.module.net.volley.JsonParseError;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FragmentListAdapter;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.features.GoldPayConfigFragment;
import com.talrivex.magnifier.model.gson.TradeInfo;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.GoldStockTrader;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.futures.FuturesStatus;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.OrderQueryPresenter;
import com.talrivex.magnifier.presenter.ProductRequestPresenter;
import com.talrivex.magnifier.presenter.FinancesQuerier;
import com.talrivex.magnifier.presenter.FuturesPayPresenter;
import com.talrivex.magnifier.presenter.TradeStatusFetcher;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;
import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.dto.DFinancy;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.DisplayUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.MarketTimes;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for every request it starts: trade-time info (onStart/onSuccess/onFailure),
 * product configuration (onRequest*), payment (onPay*) and the follow-up order query
 * (onOrderQuery*).
 */
public class GoldPayActivity extends BaseActivity implements View.OnClickListener,
        OrderQueryPresenter.OrderQueryListener<OrderStatus>, TradeStatusFetcher.TradeInfoListener,FuturesPayPresenter.FuturesPayListener  {

    /**
     * Also sent as the order's trade type, so 0 means long and 1 means short on the wire; long
     * orders are priced at ask price 1 and short orders at bid price 1.
     */
    public static final int ORIENTATION_LONG = 0;
    public static final int ORIENTATION_SHORT = 1;

    /**
     * Passed to initViews in onCreate.
     */
    private static final int LAYOUT_ID = R.layout.activity_gold_pay;

    /**
     * Read from the "ORIENTATION" extra and -1 when absent, in which case no orientation label is
     * set and getCurrentPrice returns -1.
     */
    private int orientation;
    private Product product;
    /**
     * A null or non-salable status disables ordering; canSubmitOrder and the closed-market styling
     * in initViews both check it.
     */
    private FuturesStatus futuresStatus;
    /**
     * Starts as the snapshot from the intent and is replaced by each matching quote push; it
     * supplies both the price and the futures code of the order.
     */
    private FuturesQuotaData quotaData;

    /**
     * Only one of the two fragments is created, chosen by lobby type in initViews. The selection
     * getters read the long one when lobby type is 1 and the short one otherwise.
     */
    private GoldPayConfigFragment longConfigFragment;
    private GoldPayConfigFragment shortConfigFragment;

    private ViewPager viewPager;

    /**
     * Registered in onCreate and removed in onDestroy so the NettyClient singleton stops calling
     * into this activity.
     */
    private NettyHandler nettyHandler;

    private TextView amtStatusView;
    private TextView amtView;
    private TextView insertAmtButton;

    private TextView buyPriceView;

    private Button confirmButton;  //买入按钮
    private CheckBox agreeProtocolBox;

    private RelativeLayout beginnersGuideLayout;
    private ImageView operationTipsView;
    private LinearLayout fixedOnTopLayout;

    /**
     * 构建下单页面的 Intent
     *
     * @param context  上下文
     * @param orientation 买入方向
     * @param product  产品
     * @param status   状态
     * @param quotaData 行情数据
     * @return intent
     */
    public static Intent buildIntent(Context context, int orientation,
                                     Product product, FuturesStatus status, FuturesQuotaData quotaData) {
        // The extra keys must match those read in parserIntent. Any exception yields null, and
        // both start methods then skip the launch.
        try {
            Intent intent = new Intent(context, GoldPayActivity.class);
            intent.putExtra("product_product", product);
            intent.putExtra("ORIENTATION", orientation);
            intent.putExtra("STATUS", status);
            intent.putExtra("QUOTA_DATA", quotaData);
            return intent;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Starts a TradeStatusFetcher for the given type with this activity as listener; the result
     * reaches onStart, onSuccess or onFailure below. onCreate passes the product's commodity id.
     */
    private void showTradeTypeSelection(int type) {
        TradeStatusFetcher tradeStatusFetcher = new TradeStatusFetcher(type);
        tradeStatusFetcher.fetchStatus(this);
    }

    /**
     * 空头做空
     *
     * @param context    context
     * @param product    产品
     * @param status     状态
     * @param quotaData 行情数据
     */
    public static void startShortOrder(Activity context, Product product,
                                       FuturesStatus status, FuturesQuotaData quotaData) {
        // Request code 1652 lets the caller receive RESULT_OK from finishWithResult or
        // RESULT_CANCELED with a "PAY_GIVE_UP" intent from giveUpPayment.
        Intent intent = buildIntent(context, ORIENTATION_SHORT, product,
                status, quotaData);
        if (intent != null) {
            context.startActivityForResult(intent, 1652);
        }
    }

    /**
     * Formats the epoch time with DateUtil and inserts it into the the_deadline_to string.
     */
    private void setTradeEndTime(Long endTime) {
        TextView tradeTimeText = (TextView) findViewById(R.id.tv_trade_end_time);
        tradeTimeText.setText(TextUtil.getFormattedString(this, R.string.the_deadline_to,
                DateUtil.formatDateTime(endTime)));
    }

    /**
     * Sends the product's instrument code; this activity is both context and listener, so the
     * trader list arrives in onRequestSuccess.
     */
    private void requestProductData(String id) {
        addRequest(new ProductRequestPresenter<>(id).buildRequest(
                this, this));
    }

    /**
     * The url is a path appended to the API host.
     */
    private void openWebPage(String title, String url){
        WebViewActivity.openWeb(this, title, ApiConfig.getHost() + url);
    }

    private void setToDayStart(Calendar calendar) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar
                .MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
    }

    /**
     * 多头做多
     *
     * @param context  上下文
     * @param product  产品
     * @param status   状态
     * @param quotaData 行情数据
     */
    public static void startLongOrder(Activity context,
                                      Product product, FuturesStatus status, FuturesQuotaData quotaData) {
        // Same launch as startShortOrder with the long orientation and the same request code.
        Intent intent = buildIntent(context, ORIENTATION_LONG, product,
                status, quotaData);
        if (intent != null) {
            context.startActivityForResult(intent, 1652);
        }
    }

    /**
     * Only called from onSuccess when both period status and status are 1; shows the real close
     * time of the current trading period.
     */
    private void showMarketEndTime(TradeInfo tradeInfo) {
        Long endTime = tradeInfo.getData().getCurrentTradingTimeStamp()
                .getRealCloseTime();
        setTradeEndTime(endTime);
    }

    /**
     * The server message may carry two parts separated by "|": "A|B" puts A in the message view
     * and B in the first_line view, while any third part is dropped. A message without "|" fills
     * only the message view.
     */
    private void showFluctuationDialog(String message){
        String[] split = message.split("\\|");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view_qutation_fluctuation, null);
        TextView messageTv = (TextView) view.findViewById(R.id.message);
        TextView lineTv = (TextView) view.findViewById(R.id.first_line);
        if(split.length > 1){
            messageTv.setText(split[0]);
            lineTv.setText(split[1]);
        }else if(split.length == 1){
            messageTv.setText(split[0]);
        }
        new MessageDialog.Builder(this).setView(view).setPositiveButton(R.string.positive, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Long orders use ask price 1 and short orders bid price 1. Returns -1 when there is no quote,
     * the orientation is neither constant, or the needed price is null.
     */
    private double getCurrentPrice() {
        if(quotaData != null){
            if (orientation == ORIENTATION_LONG) {
                if (quotaData.getAskPrice1() != null) {
                    return quotaData.getAskPrice1();
                }
            } else if (orientation == ORIENTATION_SHORT) {
                if (quotaData.getBidPrice1() != null) {
                    return quotaData.getBidPrice1();
                }
            }
        }
        return -1;
    }

    /**
     * 返回大厅提示
     *
     * @param message 提示内容
     */
    private void showBackToHallDialog(String message) {
        // Does nothing for an empty message. The back_to_hall button abandons the order through
        // giveUpPayment.
        if (!TextUtils.isEmpty(message)) {
            new MessageDialog.Builder(this).showDialog(0, null, message, getString
                    (R.string.negative), null, getString(R.string
                    .back_to_hall), new DialogInterface
                    .OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    giveUpPayment();
                }
            });
        }
    }

    /**
     * Shows the placeholder unless a status exists and getCurrentPrice is non-negative; the price
     * is formatted according to the product.
     */
    private String getPriceText() {
        if(futuresStatus != null){
            double price = getCurrentPrice();

            if(price >= 0){
                return FinancialUtil.formatPrice(price, product);
            }
        }
        return "— —";
    }

    /**
     * 返回提示
     *
     * @param message 提示内容
     */
    private void showBackDialog(String message) {
        // Unlike showBackToHallDialog, the back button here finishes with RESULT_OK.
        if (!TextUtils.isEmpty(message)) {
            new MessageDialog.Builder(this).showDialog(0, null, message,
                    getString(R.string.negative), null, getString(R.string.back),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult();
                        }
                    });
        }
    }


    /**
     * 启动行情监听
     */
    private void initNettyHandler() {
        // Pushes are filtered with a case-insensitive substring test: a pushed ID "ag2012" matches
        // instrument code "AG". Each match replaces quotaData and refreshes the price label and
        // both fragments' stop-price text.
        this.nettyHandler = new NettyHandler() {
            @Override
            public void onReceiveSingleData(FuturesQuotaData quotaData) {
                if (null != quotaData &&
                        product != null &&
                        quotaData.getInstrumentID().toUpperCase().contains(product.getInstrumentCode().toUpperCase())) {
                    GoldPayActivity.this.quotaData = quotaData;

                    if(buyPriceView != null){
                        buyPriceView.setText(getPriceText());
                    }
                        if (longConfigFragment != null) {
                            longConfigFragment.updateStopPriceText(getCurrentPrice());
                        }
                        if (shortConfigFragment != null) {
                            shortConfigFragment.updateStopPriceText(getCurrentPrice());
                        }

                    SimpleLogger.log("NettyHandler.onReceiveSingleData", "CurrentBuyPrice:"+getCurrentPrice());
                }
            }
        };
        // Paused and resumed with the activity in onPause and onResume.
        NettyClient.getInstance().addHandler(nettyHandler);
    }

    /**
     * Clearing the field makes a second call a no-op.
     */
    private void releaseNettyHandler() {
        if (this.nettyHandler != null) {
            NettyClient.getInstance().removeHandler(nettyHandler);
            this.nettyHandler = null;
        }
    }

    /**
     * 获取产品合约名
     */
    private String getContractName(){
        return product != null ? "《"+product.getCommodityName()+"合作协议》" : null;
    }

    /**
     * 获取所选的天正配置
     */
    private GoldStockTrader getSelectedTrader() {
        // Null without a product, so the confirm handler treats this case like a missing trader.
        return product!= null ? product.getLobbyType() == 1 ? longConfigFragment.getCurGoldStockTrader() : shortConfigFragment.getCurGoldStockTrader() : null;
    }

    /**
     * 获取所选的止赢额度
     */
    private double getSelectedStopProfit() {
        // Returns -1 without a product; the confirm handler truncates the result to int.
        return product!= null ? product.getLobbyType() == 1 ? longConfigFragment.getSelectedStopProfit() : shortConfigFragment.getSelectedStopProfit() : -1;
    }

    private int getTradeCount(){
        // Returns 0 without a product.
        return product != null ? product.getLobbyType() == 1 ? longConfigFragment.getCurrentTradeCount() : shortConfigFragment.getCurrentTradeCount() : 0;
    }

    private boolean isStopProfitEnabled(){
        // Returns false without a product, which sends the confirm handler to showFirstOrderTip.
        return product != null ? product.getLobbyType() == 1 ? longConfigFragment.isStopProfitButtonEnabled() : shortConfigFragment.isStopProfitButtonEnabled() : false;
    }


    /**
     * 提示用户首次下单需要选择止赢、止损金额
     */
    private void showFirstOrderTip() {
        // Shown when no stop-profit choice is enabled in the selected fragment.
        new MessageDialog.Builder(this).showMessage("首次下单需要选择止损、止盈额度\n下次将会记住您的选择");
    }

    /**
     * 余额不足
     */
    private void showBalanceNotEnough() {
        // Shown for fund type 0 traders on code 44007. The recharge button opens the H5 money-in
        // page.
        new MessageDialog.Builder(this).setMessage(R.string.balance_is_not_enough)
                .setPositiveButton(R.string.recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        WebActivity.openH5MoneyIn(GoldPayActivity.this);
                    }
                }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 产品超过限制
     */
    private void showPriceLimitExceeded() {
        // Linked to code 44026 in onPayFailure.
        new MessageDialog.Builder(this).showMessage("申报失败，超过涨跌幅限制");
    }

    /**
     * 现金交易不支持
     */
    private void showCashNotSupported() {
        // Both buttons only dismiss; neither switches to scores.
        new MessageDialog.Builder(this).showDialog(0, null, "抱歉，目前暂不支持现金交易！",
                getString(R.string.negative), null, "模拟积分", new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 积分不足
     */

    private void showScoreNotEnough() {
        // Shown for fund type 1 traders on code 44007.
        new MessageDialog.Builder(this).showMessage("您当前积分余额不足，无法买入");
    }


    /**
     * 下单成功提示
     */
    private void showSubmitSuccess() {

        // Confirming finishes with RESULT_OK and resets RequestBuilder2, matching the resets in
        // the other order-query outcomes.
        MessageDialog.Builder dialog = new MessageDialog.Builder(this);

        dialog.setIcon(R.drawable.ic_submit_success)
                .showMessage(getString(R.string.submit_success),
                        getString(R.string.positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                finishWithResult();
                                RequestBuilder2.reset();
                            }
                        });
    }

    /**
     * 下单错误提示
     */
    private void showSubmitFailed() {
        // Reuses the back-to-hall dialog, so confirming abandons the payment with RESULT_CANCELED.
        showBackToHallDialog(getString(R.string.submit_failed));
    }


    /**
     * 放弃支付
     */
    private void giveUpPayment() {
        // The "PAY_GIVE_UP" action lets the caller tell an abandoned order from other
        // cancellations.
        setResult(Activity.RESULT_CANCELED, new Intent(
                "PAY_GIVE_UP"));
        finish();
    }

    /**
     * 刷新可用余额
     */
    private void refreshAccountInfo() {

        // Uses the account data cached in UserSession, so the first call in onResume shows what
        // was cached before and the FinancesQuerier callback refreshes it again. When the account
        // list is null, no label is touched.
        DFinancy.DataBean financeData = UserSession.getInstance().getFinanceData();
        List<DAccountInfo.DataBean> dataBeanList = UserSession.getInstance().getAccountList();
        DAccountInfo.DataBean payBandData = null;
        DAccountInfo.DataBean scoreData = null;
        if (dataBeanList != null) {
            // The entry with code "score" becomes scoreData, and every other entry overwrites
            // payBandData, so the last non-score entry wins.
            for (int i = 0; i < dataBeanList.size(); i++) {
                if (!"score".equals(dataBeanList.get(i).getCode())) {
                    payBandData = dataBeanList.get(i);
                } else {
                    scoreData = dataBeanList.get(i);
                }
            }

            // Lobby type 1 shows fund labels with a recharge icon; every other lobby type shows
            // score labels.
            if (product.getLobbyType() == 1) {
                amtStatusView.setText(R.string.available_fund_goldhoding);
                insertAmtButton.setText(R.string.topup_fund_goldhoding);
                Drawable recharge = getResources().getDrawable(R.drawable.ic_recharge_blue);
                // 这一步必须要做,否则不会显示.
                recharge.setBounds(0, 0, recharge.getMinimumWidth(), recharge.getMinimumHeight());
                insertAmtButton.setCompoundDrawables(recharge, null, null, null);
            } else {
                amtStatusView.setText(R.string.available_score_goldhoding);
                insertAmtButton.setText(R.string.change_score_goldhoding);
            }
            // Shows "--" unless the finance data and both account entries exist, even though each
            // lobby type uses only one of them.
            if (financeData == null || payBandData == null || scoreData == null) {
                amtView.setText("--");
            } else {
                // Lobby type 1 uses the account amount formatted as money; other types use the
                // finance score formatted as a score.
                String amt = product.getLobbyType() == 1 ? payBandData.getAmt()+"" : financeData.getScore();
                String thousandthAmt = product.getLobbyType() == 1 ?
                        FinancialUtil.formatAmount(amt) : FinancialUtil.formatScore(amt);
                amtView.setText(thousandthAmt);
            }
        }
    }

    // 请求是否是交易时间
    @Override
    public void onStart(Request<TradeInfo> request) {
        // The spinner is dismissed in onFailure or at the end of onSuccess. The cast assumes a
        // VolleyRequest so its request info can be logged.
        ProgressDialog.showProgress(this);
        SimpleLogger.log("onPullMarketInfoStart:",((cn.bvin.lib.module.net.volley.VolleyRequest) request).getRequestInfo());
    }

    @Override
    public void onFailure(VolleyError error) {
        ProgressDialog.dismissProgress();
        if(error instanceof JsonParseError) {
            SimpleLogger.log("onPayFailure-JsonParseError:", ((JsonParseError) error).getOriginJson());
        }else if (error instanceof EmptyDataError) {
            SimpleLogger.log("onPayFailure-EmptyDataError:" + ((ResponseError)error).getCode(),((ResponseError)error).getMessage());
        } else if(error instanceof ResponseError){
            SimpleLogger.log("onPayFailure-ResponseError:" + ((ResponseError)error).getCode(), ((ResponseError)error).getMessage());
        }else {
            SimpleLogger.log("onPayFailure-VolleyError:" ,error);
        }

    }

    @Override
    public void onSuccess(TradeInfo tradeInfo) {
        // futuresStatus is non-null here because onCreate only starts this fetch when it exists.
        // The no-trade icon is shown only when the message equals the not_at_trade_title string.
        if(!futuresStatus.isSalable()){
            String message = MySelfUtil.getTradeTimeMessage(tradeInfo);
            new MessageDialog.Builder(this).setIcon
                    (getResources().getString
                            (R.string.not_at_trade_title).equals(message) ? R.drawable
                            .ic_no_trade_time : 0)
                    .setTitle(R.string.not_at_trade_time).setMessage(message).setPositiveButton(R
                    .string.positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }

        // Stores the trade info in the MarketTimes singleton.
        MarketTimes.getInstance().setTradeInfo(tradeInfo);
        if (tradeInfo.getData().getPeriodStatus() == 1 && tradeInfo.getData().getStatus() == 1) {
            showMarketEndTime(tradeInfo);
        }

        ProgressDialog.dismissProgress();

    }


    //加载完数据
    public void onStockTradersLoaded(Response<List<GoldStockTrader>> response) {
        // Called from onRequestSuccess with the product configuration response.
        ProgressDialog.dismissProgress();
        List<GoldStockTrader> goldStockTraders = response.getData();
        if(goldStockTraders != null){
            Map longStocksMaps = new HashMap<>();
            Map shortStocksMaps = new HashMap<>();

            List<GoldStockTrader> longStockTraders = new ArrayList<>();
            List<GoldStockTrader> shortStockTraders = new ArrayList<>();

            // Traders missing fund type or cash fund are skipped. Fund type 0 goes to the long
            // list, 1 to the short list, and any other value is dropped.
            for (GoldStockTrader stockTrader : goldStockTraders) {
                if(stockTrader.getFundType() != null && stockTrader.getCashFund() != null) {
                    if (stockTrader.getFundType().intValue() == 0) {
                        longStocksMaps.put(stockTrader.getMaxLoss(), stockTrader);
                        longStockTraders.add(stockTrader);
                    } else if (1 == stockTrader.getFundType().intValue()) {

                        shortStocksMaps.put(stockTrader.getMaxLoss(), stockTrader);
                        shortStockTraders.add(stockTrader);
                    }
                }
            }


            // Only the fragment created for the lobby type exists. After the list is set, its
            // stop-price text is refreshed with the current price, which is -1 when there is no
            // quote.
            if (longConfigFragment != null) {
                longConfigFragment.setAndUpdateStockTraders(longStockTraders);
                longConfigFragment.updateStopPriceText(getCurrentPrice());
            }
            if (shortConfigFragment != null) {
                shortConfigFragment.setAndUpdateStockTraders(shortStockTraders);
                shortConfigFragment.updateStopPriceText(getCurrentPrice());
            }
        }

    }

    /**
     * Used by the success dialog and showBackDialog.
     */
    protected void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void initData() {

    }

    /**
     * True only when the status is present and salable and the protocol box exists and is checked.
     */
    public boolean canSubmitOrder(){
        return futuresStatus!=null && agreeProtocolBox != null && futuresStatus.isSalable() && agreeProtocolBox.isChecked();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Assumes the product extra was present, because the title and the fragment switch
        // dereference it.
        titleBar.setTitle(product.getCommodityName() + product.getInstrumentID());

        findViewById(R.id.layout_amt).setVisibility(View.VISIBLE);
        amtStatusView = (TextView) findViewById(R.id.tv_amt_status);
        amtView = (TextView) findViewById(R.id.tv_amt);
        insertAmtButton = (TextView) findViewById(R.id.btn_insert_amt);
        insertAmtButton.setOnClickListener(this);

        TextView buyPriceOrientationText = (TextView) findViewById(R.id.tv_buy_price_orientation);
        // With orientation -1, the label keeps its layout text.
        if (orientation == ORIENTATION_LONG) {
            buyPriceOrientationText.setText(R.string.buy_long_price);
        } else if (orientation == ORIENTATION_SHORT) {
            buyPriceOrientationText.setText(R.string.buy_short_price);
        }

        buyPriceView = (TextView) findViewById(R.id.tv_buy_price);
        buyPriceView.setText(getPriceText());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        List<GoldPayConfigFragment> pagerFragments = new ArrayList<>();
        // Lobby type 1 creates the long fragment with fund type 0. Types 2 and 3 create the short
        // fragment with fund type 1. Any other value leaves the pager empty and both fragment
        // fields null.
        switch (product.getLobbyType()) {
            case 1:
                longConfigFragment = GoldPayConfigFragment.newInstance(product,
                        0,orientation);
                pagerFragments.add(longConfigFragment);
                break;
            case 2:
                shortConfigFragment = GoldPayConfigFragment.newInstance(product,
                        1,orientation);
                pagerFragments.add(shortConfigFragment);
                break;
            case 3:
                shortConfigFragment = GoldPayConfigFragment.newInstance(product,
                        1,orientation);
                pagerFragments.add(shortConfigFragment);
                break;
        }
        SimpleLogger.log("GoldPayActivity#initViews",product.getLobbyType());
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),
                pagerFragments));

        agreeProtocolBox = (CheckBox) findViewById(R.id.agree_protocol_cb);
        // This runs only on later toggles, by which time confirmButton has been assigned below.
        // canSubmitOrder already checks the box, so the extra isChecked repeats that check.
        agreeProtocolBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmButton.setEnabled(canSubmitOrder() && isChecked);
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm_bt);

        if (orientation == ORIENTATION_LONG) {
            confirmButton.setText(R.string.buy_long_position);
            confirmButton.setBackgroundResource(R.drawable.button_buy_long);
        } else if (orientation == ORIENTATION_SHORT) {
            confirmButton.setText(R.string.buy_short_position);
            confirmButton.setBackgroundResource(R.drawable.button_buy_short);
        }

        // With a closed market, the button is greyed and relabelled and the protocol box is
        // disabled. canSubmitOrder then stays false for the life of the screen.
        if(futuresStatus == null || !futuresStatus.isSalable()){
            confirmButton.setBackgroundResource(R.drawable.button_not_enable);
            confirmButton.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            confirmButton.setText(R.string.trade_status_close);
            agreeProtocolBox.setEnabled(false);
        }
        confirmButton.setEnabled(canSubmitOrder());
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {  //买入并提交下单请求
                // An order needs a selected trader, a quote and an enabled stop-profit choice. If
                // stop-profit is disabled, the first-order tip is shown; otherwise the
                // missing-quote alert is shown, including when the trader is null.
                GoldStockTrader goldStockTrader = getSelectedTrader();
                boolean isStopProfitEnabled = isStopProfitEnabled();
                if (goldStockTrader != null && quotaData != null && isStopProfitEnabled) {
                    FuturesPayOrderData orderData = new FuturesPayOrderData();
                    orderData.setTraderId(goldStockTrader.getId());
                    // Orientation doubles as the trade type: 0 is long, 1 is short.
                    orderData.setTradeType(orientation);
                    orderData.setCount(getTradeCount());
                    orderData.setFuturesCode(quotaData.getInstrumentID());
                    // Truncates toward zero, so 150.9 becomes 150.
                    orderData.setStopProfit((int) getSelectedStopProfit());
                    orderData.setUserBuyDate(DateUtil.getCurrentDateTime());
                    // The price is captured when the button is clicked and may differ from the
                    // price at which the server executes.
                    orderData.setUserBuyPrice(getCurrentPrice());
                    orderData.setRate(goldStockTrader.getRate());
                    // Coupons apply only to lobby type 1 and only when the long fragment's coupon
                    // box is checked.
                    if(product.getLobbyType() == 1
                            && longConfigFragment.isCouponChecked())
                        orderData.setCouponIds(longConfigFragment.getCouponList());

                    String secret=UserSession.getInstance().getUserSecret();

                    // The user secret authenticates the order. Pay callbacks arrive through
                    // submit(this) and order-status callbacks through setOrderQueryListener.
                    FuturesPayPresenter presenter = new FuturesPayPresenter(secret,orderData);
                    presenter.setOrderQueryListener(GoldPayActivity.this);
                    presenter.submit(GoldPayActivity.this);
                } else if(!isStopProfitEnabled){
                    showFirstOrderTip();
                }else {
                    showAlertDialog("行情数据未获取到！");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // For lobby type 1, MySelfUtil.recharge runs once for each account whose code equals the
        // literal, and nothing happens when no account matches. Other lobby types open the H5
        // integral store.
        switch (v.getId()) {
            case R.id.btn_insert_amt:
                if (product.getLobbyType() == 1) {
                    for(int i=0;UserSession.getInstance().getAccountList() != null && i<UserSession.getInstance().getAccountList().size();i++){
                        if(UserSession.getInstance().getAccountList().get(i).getCode().equals("cainiu")){
                            MySelfUtil.recharge(this);
                        }
                    }
                } else {
                    WebActivity.openH5IntegralStore(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be parsed first because initViews and the quote filter read product and
        // orientation.
        parserIntent(getIntent());
        initData();
        initViews(LAYOUT_ID);
        initNettyHandler();
        // The trade-time check runs only with a status, and the configuration request only with a
        // product.
        if (futuresStatus != null) {
            showTradeTypeSelection(product.getCommodityId());
        }
        if(product != null){
            requestProductData(product.getInstrumentCode());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the quote handler.
        releaseNettyHandler();
    }

    @Override
    public void onOrderQueryFailure(VolleyError error) {
        // FinalOrderError leads to the back-to-hall failure dialog, other ResponseErrors show the
        // server message, and anything else goes to SimpleErrorListener. RequestBuilder2 is reset
        // in every case.
        ProgressDialog.dismissProgress();
        if (error instanceof OrderQueryPresenter.FinalOrderError) {
            OrderQueryPresenter.FinalOrderError finalError = (OrderQueryPresenter.FinalOrderError) error;
            showSubmitFailed();
        } else if (error instanceof ResponseError) {
            showAlertDialog(error.getMessage());
        } else {
            new SimpleErrorListener(true).onErrorResponse(error);
        }
        RequestBuilder2.reset();

    }

    @Override
    public void onOrderQueryStart(Request<Response<List<OrderStatus>>> request) {

    }

    /**
     * Closes the spinner opened in onPayStart and shows the success dialog.
     */
    @Override
    public void onOrderQuerySuccess(Response<List<OrderStatus>> response) {
        ProgressDialog.dismissProgress();
        showSubmitSuccess();

    }

    @Override
    public void onOrderQueryTimeout() {
        // The order's outcome is unknown, so the user is told it is still processing. The dialog's
        // back button returns RESULT_OK.
        ProgressDialog.dismissProgress();
        showBackDialog("订单正在处理中");
        RequestBuilder2.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quote streaming and the network receiver are suspended while the screen is hidden;
        // onResume restores both.
        NettyClient.getInstance().pause();
        unregisterNetworkReceiver();

    }

    @Override
    public void onPayFailure(VolleyError error) {
        ProgressDialog.dismissProgress();
        if(error instanceof JsonParseError) {
            showSubmitFailed();
            SimpleLogger.log("onPayFailure-JsonParseError:", ((JsonParseError) error).getOriginJson());
        }else if(error instanceof ResponseError){
            final ResponseError errorData = (ResponseError) error;
            SimpleLogger.log("mn",">>>>>>>>>>>>>>>" + ((ResponseError) error).getMessage());
            // Code 44007 leads to a balance dialog for fund type 0 traders or a score dialog for
            // fund type 1 traders. No dialog is shown when no trader is selected.
            if (errorData.getCode().equals(44007)) {
                SimpleLogger.log("onPayFailure-ResponseError:", ((ResponseError) error).getMessage());
                GoldStockTrader goldStockTrader = getSelectedTrader();
                if (goldStockTrader != null) {
                    if (goldStockTrader.getFundType().intValue() == 0) {
                        showBalanceNotEnough();
                    } else if (goldStockTrader.getFundType().intValue() == 1) {
                        showScoreNotEnough();
                    }
                }
            } else if (errorData.getCode().equals(49999)
                        || errorData.getCode().equals(49997)) {
                SimpleLogger.log("onPayFailure:", ((ResponseError) error).getResponse().getCode());
                showCashNotSupported();
            } else if (errorData.getCode().equals(44026)) { //超过了涨幅限制，不允许买入
                SimpleLogger.log("onPayFailure:", ((ResponseError) error).getResponse().getCode());
                showPriceLimitExceeded();
            }else if(errorData.getCode().equals(44031) || errorData.getCode().equals(44032)){
                showFluctuationDialog(errorData.getMessage());
            }
            else {
                showBackToHallDialog(errorData.getMessage());
                SimpleLogger.log("onPayFailure:", ((ResponseError) error).getResponse().getCode());
            }
        }else{
            showSubmitFailed();
            SimpleLogger.log("onPayFailure:", error.getMessage());
        }


    }

    @Override
    public void onPayStart(Request<Response<FuturesPayResponse>> request) {
        // The spinner stays up until an order-query callback or onPayFailure dismisses it.
        ProgressDialog.showProgress(this);
        SimpleLogger.log("onPayStart:",((cn.bvin.lib.module.net.volley.VolleyRequest) request).getRequestInfo());
    }

    @Override
    public void onPaySuccess(Response<FuturesPayResponse> response) {

        SimpleLogger.log("onPaySuccess:",response.getData().getFuturedOrderIdsStr());

    }


    @Override
    public void onRequestFailure(VolleyError error) {
        // On failure, the fragments keep whatever traders they had, which is none on first load.
        ProgressDialog.dismissProgress();
        SimpleLogger.log("onPullConfigDataFailure",error.getMessage());
    }

    @Override
    public void onRequestStart(Request request) {
        ProgressDialog.showProgress(GoldPayActivity.this);
        SimpleLogger.log("onRequestStart",((cn.bvin.lib.module.net.volley.VolleyRequest) request).getRequestInfo());
    }

    @Override
    public void onRequestSuccess(Object data) {

        onStockTradersLoaded((Response<List<GoldStockTrader>>)data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is drawn at once from cached data and again after FinancesQuerier returns; a
        // failed query leaves the cached figures.
        refreshAccountInfo();
        new FinancesQuerier().query(new RequestListener<DFinancy>() {
            @Override
            public void onRequestStart(Request<DFinancy> request) {
            }

            @Override
            public void onRequestSuccess(DFinancy response) {
                refreshAccountInfo();
            }

            @Override
            public void onRequestFailure(VolleyError error) {
            }
        });
        NettyClient.getInstance().resume();
        registerNetworkReceiver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        String userId = UserSession.getInstance().getUserSecret();
        if(!AppPrefs.getInstance().isGuideShown(userId, getClass().getName())){
            beginnersGuideLayout = (RelativeLayout) findViewById(R.id.ly_beginners_guide_pay);
            if(beginnersGuideLayout.getVisibility() == View.GONE) {
                fixedOnTopLayout = (LinearLayout) findViewById(R.id.fixed_on_top);
                operationTipsView = (ImageView) beginnersGuideLayout.findViewById(R.id.iv_operation_tips);
                beginnersGuideLayout.setVisibility(View.VISIBLE);
                beginnersGuideLayout.setClickable(true);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) operationTipsView.getLayoutParams();
                // Places the tips image just below the fixed top layout with 25dp side margins; a
                // 120px top layout gives a 120px top margin. The height is read here because it is
                // known only after layout.
                params.setMargins((int)DisplayUtil.dpToPx(25), fixedOnTopLayout.getHeight(), (int)DisplayUtil.dpToPx(25), 0);
                operationTipsView.setLayoutParams(params);
                beginnersGuideLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beginnersGuideLayout.setVisibility(View.GONE);
                        beginnersGuideLayout.setClickable(false);
                        // The flag is keyed by the user secret read at tap time.
                        AppPrefs.getInstance().setGuideShown(UserSession.getInstance().getUserSecret(), GoldPayActivity.this.getClass().getName(), true);
                    }
                });
            }
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // The keys mirror buildIntent. A missing orientation becomes -1, and missing serializable
        // extras become null.
        this.orientation = intent.getIntExtra("ORIENTATION", -1);
        this.product = (Product) intent.getSerializableExtra("product_product");
        this.futuresStatus = (FuturesStatus) intent.getSerializableExtra
                ("STATUS");
        this.quotaData = (FuturesQuotaData) intent.getSerializableExtra("QUOTA_DATA");
    }

    /**
     * 查看协议
     * @param view 点击的视图
     */
    public void viewProtocol(View view){
        // Does nothing without a product; otherwise it opens the protocol path on the API host
        // under the help_protocol title.
        if(product != null){
            openWebPage(getString(R.string.help_protocol), ApiConfig.ApiURL.PROTOCOL);
        }
    }

}
