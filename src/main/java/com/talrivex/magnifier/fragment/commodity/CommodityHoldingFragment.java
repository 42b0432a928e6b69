/*
 * Shows one commodity's open position, account funds and pending entrust orders for the signed-in
 * trader, and lets the user close the position or cancel orders. Each resume or visible switch
 * runs reloadData, which sends three independent server queries for position, fund and entrust
 * list. Their callbacks toggle the holding, no-holding and risk-rate blocks, passing the fund
 * record between them through a shared field. Live quotes from a NettyHandler update the bid, ask
 * and last prices that drive the profit figures and conditional-order checks. A Timer that exists
 * between onResume and onStop paces repeat status queries for new orders, counted in retryCounts.
 * The lightning-close flow disables its button, fetches tradable quantities, confirms in a dialog
 * and submits a sale or market entrust, re-enabling the button when the request ends.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.commodity.ClosePositionActivity;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.commodity.CommodityOrdersActivity;
import com.talrivex.magnifier.activity.commodity.SetStopPriceActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityHoldingModel;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.EntrustOrder;
import com.talrivex.magnifier.model.newmodel.commodity.Fund;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.wenen.miberio.lib_xandroid.ui.XResponseHandler;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ConfirmDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be CommodityHoldingActivity for the no-holding tab switch in onClick, whose cast
 * has no type check, and for HoldingListener callbacks to be delivered.
 */
public class CommodityHoldingFragment extends BaseFragment implements View.OnClickListener, XResponseHandler {

    @SuppressWarnings("unused")
    private static final String TAG = "CommodityHoldingFragment";
    //保证金比率
    private static final Double MARGIN_RATIO = 0.1;
    //当前持仓信息
    private CommodityHoldingModel holding = null;
    //商品实时价格
    private Double lastPrice = 0d, askPrice = 0d, bidPrice = 0d;
    /**
     * Read from the arguments in onCreate. Every request sends its instrument ID, and the quote
     * handler matches incoming quotes against its instrument code.
     */
    private Product product;
    //顶部持仓块
    private View headView;
    //委托列表块
    private LinearLayout entrustContainer;
    //无持仓块
    private LinearLayout noHoldingLayout;
    /**
     * Its visibility acts as the has-position flag: quote ticks redraw profit, and fund loads
     * redraw the risk rate, only while it is VISIBLE.
     */
    private RelativeLayout holdingLayout;
    //闪电平仓按钮
    private ImageView lightningButton;
    //委托订单列表数据
    private ArrayList<EntrustOrder> entrustOrders;
    /**
     * Pull mode is set to DISABLED in initViews, so it only scrolls and never fires a refresh.
     */
    private PullToRefreshScrollView refreshScrollView;
    //控件是否已初始化
    private boolean ready;
    //行情数据
    private FuturesQuotaData quota;
    //轮询定时器（用于对委托单的循环持续查询）
    private Timer timer;
    //保证金金额
    private TextView strikeThroughText;
    /**
     * Shown in place of dividerLine. showRiskRate and hideRiskRate always swap the two, so exactly
     * one of them is visible after either call.
     */
    private RelativeLayout riskRateLayout;
    private View dividerLine;
    /**
     * Re-read from the session on each visibility change and each reload. While it is null,
     * reloadData sends no requests.
     */
    private CommodityUser user;
    //闪电平仓对话框
    private LightningCloseDialog lightningDialog;

    /**
     * Stores the product as a serializable argument under the key that onCreate reads back, so the
     * product is restored when the system re-creates the fragment.
     */
    public static CommodityHoldingFragment newInstance(Product product) {
        CommodityHoldingFragment fragment = new CommodityHoldingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product_product", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The quote handler is registered here and only removed in onDestroy, so quotes keep
        // arriving while the fragment is stopped; the handler checks ready before it touches any
        // view.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            product = (Product) getArguments().getSerializable("product_product");
        }
        //获取实时行情，添加该行情监听器
        NettyClient.getInstance().addHandler(quotaHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commodity_holding, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // ready turns true only after views are looked up and listeners bound. Quote callbacks and
        // setUserVisibleHint test it, so neither reaches views that have not been found yet.
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindListeners();
        ready = true;
    }

    @Override
    public void onAttach(Activity activity) {
        // With any other host activity, listener stays null and every notify method does nothing.
        super.onAttach(activity);
        if (activity instanceof CommodityHoldingActivity) {
            this.listener = (HoldingListener) activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除行情监听器
        NettyClient.getInstance().removeHandler(quotaHandler);
    }

    @Override
    public void onStop() {
        // Cancelling the timer drops any queued retry tasks. scheduleEntrustCheck then finds timer
        // null and stops rescheduling until onResume creates a new Timer.
        super.onStop();
        timer.cancel();
        timer.purge();
        timer = null;
    }

    @Override
    public void onResume() {
        // Reloads position, fund and entrust list every time the fragment returns to the
        // foreground, then restores the retry timer that onStop discarded.
        super.onResume();
        reloadData();
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager can call this before the views exist, which is why the reload also requires
        // ready and isResumed. The user lookup still runs on every call.
        super.setUserVisibleHint(isVisibleToUser);
        //确保页面已创建后才加载数据
        user = CommodityUser.getUser(UserSession.getInstance().getUserSecret());
        if (isVisibleToUser && ready && isResumed()) {
            reloadData();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <SV extends XDTO> SV onResponse(SV xdto) {
        return null;
    }

    public void onPageHidden() {
    }

    /**
     * 触发闪电平仓功能
     */
    public void triggerLightningClose() {
        // Goes through performClick, so outside callers take the same path as a tap. Does nothing
        // before initViews has found the button.
        if (lightningButton != null) {
            lightningButton.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_commodity_no_holding://无持仓时的提交交易按钮事件

                // Moves the host's tabs to index 0. This cast requires the host to be
                // CommodityHoldingActivity.
                if (getActivity() != null) {
                    ((CommodityHoldingActivity) getActivity()).selectTab(0);
                }
                break;
            case R.id.iv_lightning_open://闪电平仓按钮事件
                if (getActivity() != null) {
                    // loadCommodityInfo disables the lightning button first. It stays disabled
                    // until the info request fails or the dialog flow that follows ends.
                    loadCommodityInfo();
                }
                break;
            case R.id.tv_stop_loss_Profit://止盈止损按钮事件
                // holding must be non-null here. These buttons sit inside the holding block, which
                // loadPosition shows only after it assigns holding. quota can still be null if no
                // matching quote has arrived.
                SetStopPriceActivity.start(getActivity(), product, quota, holding.getAccount(), holding.isBuy());
                break;
            case R.id.tv_unwind://平仓按钮事件
                ClosePositionActivity.start(getActivity(), product, quota, holding.getAccount(), holding.isBuy());
                break;
            case R.id.deposits://存入保证金按钮事件
                if (getActivity() != null) {
                    WebActivity.openH5MoneyIn(getActivity());
                }
                break;
        }
    }

    //CommodityHoldingActivity 的回调
    private HoldingListener listener;

    //根据不同的监听器对剩余可用资金、盈亏额度等数据分别调用对应的方法
    private void notifyProfit(double profit) {
        if (listener != null) {
            listener.onProfitChanged(profit);
        }
    }

    private void notifyAvailableMoney(double money) {
        if (listener != null) {
            listener.onAvailableMoneyChanged(money);
        }
    }

    /**
     * Called from loadPosition whenever the server reports no position for this product, so it
     * fires again on every reload while the trader is flat.
     */
    private void notifyPositionsSoldOut() {
        if (listener != null) {
            listener.onPositionsSellOut();
        }
    }

    /**
     * 商品行情实时变化监听器
     */
    private NettyHandler quotaHandler = new NettyHandler() {

        // Quote errors are ignored, and the most recently received prices stay in use.
        @Override
        public void onError(String msg) {
        }

        @Override
        public void onReceiveSingleData(FuturesQuotaData data) {
            // Matching is a case-insensitive substring test. For example, product code "xy"
            // accepts an instrument ID "XY1", and it would also accept any other ID that contains
            // those letters.
            if (data.getInstrumentID().toUpperCase().contains(
                    product.getInstrumentCode().toUpperCase())) {
                quota = data;
                lastPrice = quota.getLastPrice();
                askPrice = quota.getAskPrice1();
                bidPrice = quota.getBidPrice1();
                // A last price of zero or less skips all view work. Bid and ask have already been
                // stored above, so later close requests and fee figures still use them.
                if (lastPrice > 0 && ready) {
                    if (holdingLayout.getVisibility() == View.VISIBLE && holding != null) {
                        updateProfitDisplay(true);
                    }
                    // Every tick re-checks all listed orders. An order whose condition stays met
                    // therefore sends a status query on each tick until the list drops it.
                    if (entrustOrders != null && !entrustOrders.isEmpty()) {
                        checkTriggerOrders();
                    }
                }
            }
        }
    };

    private void initViews() {
        // All lookups go through getView(), so this must run after onCreateView has returned the
        // layout; onActivityCreated satisfies that order.
        refreshScrollView = (PullToRefreshScrollView) getView().findViewById(R.id.pull_refresh_scrollview);
        refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        strikeThroughText = (TextView) getView().findViewById(R.id.strike_through);
        entrustContainer = (LinearLayout) getView().findViewById(R.id.layout_commodity);
        headView = getView().findViewById(R.id.layout_commodity_holding_head);
        noHoldingLayout = (LinearLayout) headView.findViewById(R.id.layout_commodity_no_holding);
        holdingLayout = (RelativeLayout) headView.findViewById(R.id.layout_commodity_holding);
        lightningButton = (ImageView) headView.findViewById(R.id.iv_lightning_open);
        riskRateLayout = (RelativeLayout) getView().findViewById(R.id.layout_risk_rate);
        dividerLine = getView().findViewById(R.id.line);
        // Created once per view setup. showLightningDialog builds a new MessageDialog each time it
        // is used.
        lightningDialog = new LightningCloseDialog(getActivity(), R.style.AppTheme_Dialog);
    }

    /**
     * Five clickable views route to onClick, which dispatches on the view ID.
     */
    private void bindListeners() {
        //无持仓按钮事件监听器
        noHoldingLayout.setOnClickListener(this);
        lightningButton.setOnClickListener(this);
        headView.findViewById(R.id.tv_stop_loss_Profit).setOnClickListener(this);
        headView.findViewById(R.id.tv_unwind).setOnClickListener(this);
        getView().findViewById(R.id.deposits).setOnClickListener(this);
    }

    //加载数据
    private void reloadData() {
        // Needs an activity, a user and a product; if any is missing nothing is requested and the
        // views keep their previous content. The three loads run in parallel and may complete in
        // any order.
        user = CommodityUser.getUser(UserSession.getInstance().getUserSecret());
        if (getActivity() != null && user != null && product != null) {
            loadPosition();
            loadFund();
            loadEntrustList(false);
        }
    }

    //查询当前商品持仓
    private void loadPosition() {
        // Each load shows the shared progress spinner, and each of its callbacks, success or
        // error, dismisses it.
        ProgressDialog.showProgress(getActivity());
        new RequestBuilder<CommodityHoldingModel>()
                .url(ApiConfig.buildUrl("/cots/cots/querySinglePosition"))
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .addParam("wareId", product.getInstrumentID())
                .type(new TypeToken<Response<CommodityHoldingModel>>() {
        }.getType())
                .listener(new Listener<Response<CommodityHoldingModel>>() {

                    @Override
                    public void onResponse(Response<CommodityHoldingModel> response) {
                        // Dismissed before any branching, so the spinner also closes when the
                        // server answers with a failure.
                        ProgressDialog.dismissProgress();
                        if (response.isSuccess()) {
                            // A position counts as open only when data is present and its buy/sell
                            // flag is non-empty. A data object with an empty flag takes the
                            // no-holding branch.
                            if (response.getData() != null && !TextUtils.isEmpty(response.getData().getBuyOrSal())) {//有持仓时显示的页面
                                holding = response.getData();
                                showHolding();
                                updateHoldingViews();
                                // Draws the risk rate only if a fund response has already been
                                // stored. updateRiskRate then clears fund, so a later position
                                // load skips this until loadFund stores a new record.
                                if (fund != null && fund.getSafeRate() != null) {
                                    updateRiskRate();
                                }
                            } else {//无持仓时显示的页面
                                showNoHolding();
                                hideRiskRate();
                                // Passing false zeroes the money and percentage profit and resets
                                // the margin text to ￥0.00, without reading the quote.
                                updateProfitDisplay(false);
                                // Clearing fund means a later loadPosition will not draw a risk
                                // rate from this older fund record.
                                fund = null;
                                notifyPositionsSoldOut();
                            }
                        } else {
                            ToastUtil.show(response.getMsg());
                            fund = null;
                        }
                    }
                }).errorListener(new SimpleErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ProgressDialog.dismissProgress();
            }
        }).build().send(getRequestTag());
    }

    //交易账户信息
    private Fund fund = null;

    /**
     * Fetches the trader's fund record. Its result feeds the available-money and net-value text,
     * the listener, and the risk-rate block.
     */
    private void loadFund() {
        ProgressDialog.showProgress(getActivity());
        new RequestBuilder<Wrapper<Fund>>()
                .url(ApiConfig.buildUrl("/cots/cots/queryFund"))
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .type(new TypeToken<Response<Wrapper<Fund>>>() {
        }.getType())
                .listener(new Listener<Response<Wrapper<Fund>>>() {

                    @Override
                    public void onResponse(Response<Wrapper<Fund>> response) {
                        ProgressDialog.dismissProgress();
                        if (response.isSuccess()) {
                            if (response.hasData()) {
                                // Only the first Fund in the wrapper is used. hasData is checked
                                // first, and the inner list is expected to hold at least one
                                // element.
                                fund = response.getData().getData().get(0);
                                updateFundViews();
                            }
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                }).errorListener(new SimpleErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ProgressDialog.dismissProgress();
            }
        }).build().send(getRequestTag());
    }

    private void updateFundViews() {
        // Returns if the view is gone, since the response can arrive after the fragment's views
        // have been destroyed.
        if (getView() == null) return;
        // When available money equals -1, every fund view, the listener call and the risk-rate
        // update are skipped.
        if (fund.getAvailableMoney() != -1) {
            TextView availableCash = (TextView) getView().findViewById(R.id.enable_money);
            // new BigDecimal(double) keeps the exact binary value of the double;
            // FinancialUtil.formatAmount decides how it is rounded for display.
            availableCash.setText("￥" + FinancialUtil.formatAmount(new BigDecimal(fund.getAvailableMoney())));
            notifyAvailableMoney(fund.getAvailableMoney());
            TextView assetNetValue = (TextView) getView().findViewById(R.id.asset_net_value);
            assetNetValue.setText("￥" + FinancialUtil.formatAmount(new BigDecimal(fund.getAssetNetValue())));
            // Draws the risk rate here only while a position is showing. Otherwise fund stays set,
            // and the next successful loadPosition draws it.
            if (holdingLayout.getVisibility() == View.VISIBLE) {
                updateRiskRate();
            }
        }
    }

    //更新风险率显示
    private void updateRiskRate() {
        // Expects fund to be non-null. Shows the block for a safe rate of 70 or more and hides it
        // for null or lower values; for example, 85 shows "85" and 69 hides the block.
        Integer safeRate = fund.getSafeRate();
        if (safeRate != null && safeRate >= 70) {
            showRiskRate();
            TextView riskRateText = (TextView) getView().findViewById(R.id.risk_rate);
            riskRateText.setText(getString(R.string.risk_rate, safeRate));
            TextView totalAssetText = (TextView) getView().findViewById(R.id.total_assets);
            totalAssetText.setText(getString(R.string.total_assets, fund.getAssetTotalValue()));
        } else {
            hideRiskRate();
        }
        // Consumes fund: after this, loadPosition skips its risk-rate call until loadFund stores a
        // new record.
        fund = null;
    }

    private void showRiskRate() {
        if (dividerLine.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.GONE);
        }
        if (riskRateLayout.getVisibility() == View.GONE) {
            riskRateLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideRiskRate() {
        if (dividerLine.getVisibility() == View.GONE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (riskRateLayout.getVisibility() == View.VISIBLE) {
            riskRateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads money and position after an order fills or is settled. The entrust list itself is
     * not reloaded here.
     */
    private void refreshAccount() {
        loadFund();
        loadPosition();
    }

    //显示无持仓页面
    private void showNoHolding() {
        // Each block is only switched when its current visibility differs, so calling this
        // repeatedly leaves the layout unchanged.
        if (noHoldingLayout.getVisibility() == View.GONE) {
            noHoldingLayout.setVisibility(View.VISIBLE);
        }
        if (holdingLayout.getVisibility() == View.VISIBLE) {
            holdingLayout.setVisibility(View.GONE);
        }
    }

    //显示持仓页面
    private void showHolding() {
        if (noHoldingLayout.getVisibility() == View.VISIBLE) {
            noHoldingLayout.setVisibility(View.GONE);
        }
        if (holdingLayout.getVisibility() == View.GONE) {
            holdingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires holding and product. Fills the header from the server's position snapshot; the
     * latest-price line keeps the server's new price until updateProfitDisplay overwrites it on
     * the next valid quote.
     */
    private void updateHoldingViews() {
        TextView holdingType = (TextView) headView.findViewById(R.id.tv_commodity_direction);//多空状态
        TextView commodityName = (TextView) headView.findViewById(R.id.tv_commodity_name);//商品名称
        TextView commodityHandle = (TextView) headView.findViewById(R.id.tv_holding_num);//持仓手数
        TextView holdingPrice = (TextView) headView.findViewById(R.id.tv_latest_price);//最新售价
        TextView averagePrice = (TextView) headView.findViewById(R.id.tv_holding_average_price);//持仓均价
        TextView targetPrice = (TextView) headView.findViewById(R.id.tv_guaranteed_price);//保本价格
        if (holding.isBuy()) {
            holdingType.setText(R.string.long_type);
            holdingType.setBackgroundResource(R.drawable.shape_gold_orange);
        } else {
            holdingType.setText(R.string.short_type);
            holdingType.setBackgroundResource(R.drawable.shape_gold_lime);
        }
        commodityName.setText(product.getCommodityName());
        commodityHandle.setText(getString(R.string.holding_num, holding.getAccount()));
        holdingPrice.setText(getString(R.string.new_price, FinancialUtil.formatPrice(holding.getNewPrice(), product)));
        averagePrice.setText(getString(R.string.holding_average_price, FinancialUtil.formatPrice(holding.getPrice(), product)));
        targetPrice.setText(getString(R.string.guaranteed_price, FinancialUtil.formatPrice(holding.getConsultCost(), product)));
        // The displayed margin is the holding cost times MARGIN_RATIO. For example, an average
        // price of 3500 with 2 hands gives a cost of 7000, and ￥700.00 is shown.
        BigDecimal strikePrice = this.calculateHoldingCost().multiply(new BigDecimal(MARGIN_RATIO));
        strikeThroughText.setText("￥" + FinancialUtil.formatAmount(strikePrice));
    }

    //计算持仓成本 商品价格 * 持仓数
    private BigDecimal calculateHoldingCost() {
        // Uses the average holding price, not the current quote. The result is the base for both
        // the margin text and the percentage profit.
        return new BigDecimal(holding.getPrice()).multiply(new BigDecimal(holding.getAccount()));
    }

    //取消委托单
    private void cancelEntrust(final EntrustOrder order, String url, String serialNo) {
        // Shared by both cancel paths: the URL and the serial number vary with the order kind,
        // while the order id is always sent. On a network error only the default
        // SimpleErrorListener runs, and the row stays in the list.
        new RequestBuilder<Wrapper<Entrust>>()
                .url(url)
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .addParam("wareId", product.getInstrumentID())
                .addParam("serialNo", serialNo)
                .addParam("orderId", order.getId())
                .type(new TypeToken<Response<Wrapper<Entrust>>>() {
        }.getType())
                .listener(new Listener<Response<Wrapper<Entrust>>>() {

                    @Override
                    public void onResponse(Response<Wrapper<Entrust>> response) {
                        handleRevokeResult(response, order);
                    }
                }).errorListener(new SimpleErrorListener()).build().send(getRequestTag());
    }

    private void handleRevokeResult(Response<Wrapper<Entrust>> response, final EntrustOrder order) {
        // On success the row is removed locally, which also reloads funds; on failure the server
        // message is shown and the list is left unchanged.
        if (response.isSuccess()) {
            removeEntrustItem(order);
        } else {
            ToastUtil.showLong(response.getMsg());
        }
    }

    //闪电平仓：显示商品平仓结算
    class LightningCloseDialog extends MessageDialog {

        public LightningCloseDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * Builds the closing summary from the fetched info and the current quote, then shows one
         * of two dialogs depending on how many hands the server allows to trade.
         */
        public void showLightningDialog(CommodityInfo info) {
            if (CommodityHoldingFragment.this.getActivity() == null) return;
            // Expects holding to be set, which is the case when the lightning button is reachable
            // inside the holding block.
            final int holdingNum = CommodityHoldingFragment.this.holding.getAccount();
            int restQuality;
            View content = LayoutInflater.from(CommodityHoldingFragment.this.getActivity()).inflate(R.layout.dialog_lightning_closing, null);
            LinearLayout confirmLayout = (LinearLayout) content.findViewById(R.id.part_unwind);
            TextView holdingType = (TextView) content.findViewById(R.id.tv_commodity_direction);//商品持仓类型：多空
            TextView name = (TextView) content.findViewById(R.id.tv_commodity_name);//商品名称
            TextView holdingNumText = (TextView) content.findViewById(R.id.tv_holding_num);//持仓总数
            TextView fee = (TextView) content.findViewById(R.id.tv_fee);//交易费用
            TextView salePrice = (TextView) content.findViewById(R.id.tv_sale_price);//商品售价
            // A long position is closed by selling at the bid, limited by the maximum sell
            // quantity. A short position is closed by buying at the ask, limited by the maximum
            // buy quantity.
            if (CommodityHoldingFragment.this.holding.isBuy()) {
                holdingType.setText(R.string.long_type);
                holdingType.setBackgroundResource(R.drawable.shape_gold_orange);
                salePrice.setText(CommodityHoldingFragment.this.getString(R.string.sale_long_price,
                        FinancialUtil.formatPrice(CommodityHoldingFragment.this.bidPrice, product)));
                restQuality = info.getMaxSellQuality();
            } else {
                holdingType.setText(R.string.short_type);
                holdingType.setBackgroundResource(R.drawable.shape_gold_lime);
                salePrice.setText(CommodityHoldingFragment.this.getString(R.string.sale_short_price,
                        FinancialUtil.formatPrice(CommodityHoldingFragment.this.askPrice, product)));
                restQuality = info.getMaxBuyQuality();
            }
            name.setText(product.getCommodityName());
            // The fee uses the same exit price that is shown and the full holding count, even when
            // fewer hands are tradable.
            BigDecimal feeNumber = FinancialUtil.calculateFee(CommodityHoldingFragment.this.holding.isBuy()
                    ? CommodityHoldingFragment.this.bidPrice : CommodityHoldingFragment.this.askPrice, CommodityHoldingFragment.this.holding.getAccount());
            fee.setText(CommodityHoldingFragment.this.getString(R.string.fee_commodity, FinancialUtil.formatPrice(feeNumber.doubleValue(), product)));
            // Example: with 5 hands held and a tradable quantity of 5 or more, the full-close
            // confirmation appears. With 3 tradable, the prompt shows 3, and the market entrust
            // would be for 3 hands.
            if (holdingNum > 0 && restQuality >= holdingNum) {
                holdingNumText.setText(CommodityHoldingFragment.this.getString(R.string.sale_holding_num,
                        CommodityHoldingFragment.this.holding.getAccount()));
                showCloseConfirm(content, confirmLayout);
            } else {
                holdingNumText.setText(CommodityHoldingFragment.this.getString(R.string.sale_holding_num, restQuality));
                showOpenEntrustPrompt(content, confirmLayout, restQuality);
            }

        }

        /**
         * Hides the market-entrust block, since a full close uses only the dialog's own buttons.
         */
        private void showCloseConfirm(View content, LinearLayout confirmLayout) {
            if (confirmLayout.getVisibility() == View.VISIBLE) {
                confirmLayout.setVisibility(View.GONE);
            }
            MessageDialog dialog = new MessageDialog.Builder(CommodityHoldingFragment.this.getActivity())
                    .setView(content)
                    .setPositiveButton(R.string.positive, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The lightning button stays disabled until submitSaleOrder's response
                            // or error handler re-enables it. The sale request sends no quantity
                            // or price.
                            submitSaleOrder();
                        }
                    })
                    .setNegativeButton(R.string.negative, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            lightningButton.setEnabled(true);
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
        }

        /**
         * holdingNum here is the tradable quantity passed in, not the full position size.
         */
        private void showOpenEntrustPrompt(View content, LinearLayout confirmLayout, final int holdingNum) {
            if (confirmLayout.getVisibility() == View.GONE) {
                confirmLayout.setVisibility(View.VISIBLE);
            }
            final MessageDialog dialog = new MessageDialog.Builder(CommodityHoldingFragment.this.getActivity())
                    .setView(content)
                    .setPositiveButton(R.string.open_entrust_order, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            lightningButton.setEnabled(true);
                            // Opens the orders screen with mode 1 for this product, the same call
                            // showSuccessDialog makes for viewing orders.
                            CommodityOrdersActivity.start(CommodityHoldingFragment.this.getActivity(), product, 1);
                        }
                    })
                    .setNegativeButton(R.string.negative, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            lightningButton.setEnabled(true);
                        }
                    })
                    .setCancelable(false)
                    .create();
            // Tapping the confirm block inside the content, rather than a dialog button, sends a
            // market entrust for the tradable quantity. That request's handlers later re-enable
            // the lightning button.
            confirmLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        submitMarketEntrust(holdingNum);
                    }
                }
            });
            dialog.show();
        }


    }

    //重试委托单查询任务
    class EntrustRetryTask extends TimerTask {

        /**
         * The order whose status this task re-queries when the timer fires.
         */
        private EntrustOrder order;

        public EntrustRetryTask(EntrustOrder order) {
            this.order = order;
        }

        @Override
        public void run() {
            // run() executes on the Timer's own background thread, not on the UI thread.
            if (order != null) {
                checkEntrustOrder(order);
            }
        }
    }

    //存储正在查询的订单id及查询次数
    private Map<String, Integer> retryCounts = new HashMap<String, Integer>();

    /**
     * Counts status queries per order id. The first sighting checks at once; later calls wait 1 s
     * for counts 1 to 4 and 2 s for counts 5 to 9, then drop the id at 10. That allows 10 checks
     * in total: 1 immediate, 4 after 1 s and 5 after 2 s.
     */
    private void scheduleEntrustCheck(final EntrustOrder order) {
        String id = order.getId();
        if (retryCounts.containsKey(id)) {
            // With no timer, which is the case after onStop, it returns without counting. The id
            // stays tracked, so a later call continues from the same count.
            if (timer == null) {
                return;
            }
            EntrustRetryTask retryTask = new EntrustRetryTask(order);
            int count = retryCounts.get(id) + 1;
            retryCounts.put(id, count);
            if (count < 5) {
                timer.schedule(retryTask, 1000);
            } else if (count < 10) {
                timer.schedule(retryTask, 2000);
            } else {
                retryCounts.remove(id);
            }
        } else {
            // Starts tracking at 0, so the retry branch above is taken from the next call onward.
            retryCounts.put(id, 0);
            checkEntrustOrder(order);
        }
    }

    /**
     * Only type "0" orders are tracked in retryCounts, so needCheck gates the removal.
     * removeEntrustItem also reloads funds.
     */
    private void removeRetryAndRefresh(boolean needCheck, final EntrustOrder order) {
        if (needCheck && retryCounts.containsKey(order.getId())) {
            retryCounts.remove(order.getId());
        }
        removeEntrustItem(order);
    }

    @SuppressWarnings("unchecked")
    private void checkEntrustOrder(final EntrustOrder order) {
        // Taken from the order as it is listed locally, before the server's updated copy arrives,
        // so it reflects the type the order was tracked under.
        final boolean needCheck = order.getOrderType().equals("0");
        new RequestBuilder<EntrustOrder>().url(ApiConfig.buildUrl("/cots/cots/entrustCashOrder"))
                .addParam("token", user.getToken())
                .addParam("id", order.getId())
                .type(new TypeToken<Response<EntrustOrder>>() {
        }.getType())
                .listener(new Listener<Response<EntrustOrder>>() {

                    @Override
                    public void onResponse(Response<EntrustOrder> response) {
                        // A failed or empty response changes nothing and does not reschedule from
                        // here; the order stays in the list.
                        if (response.isSuccess() && response.hasData()) {
                            EntrustOrder newOrder = response.getData();
                            if (newOrder.isEntrustSuccess()) {
                                // For a conditional order, state "C" removes the row and reloads
                                // the account. Any other non-empty state except "A" removes the
                                // row only. "A" or an empty state keeps the row as it is.
                                if (newOrder.getOrderType().equals("2")) {
                                    String state = newOrder.getState();
                                    if (!TextUtils.isEmpty(state) && state.equalsIgnoreCase("C")) {
                                        removeRetryAndRefresh(needCheck, order);
                                        refreshAccount();
                                    } else if (!TextUtils.isEmpty(state) && !state.equalsIgnoreCase("A")) {
                                        removeRetryAndRefresh(needCheck, order);
                                    }
                                } else if (needCheck && retryCounts.containsKey(order.getId())) {
                                    scheduleEntrustCheck(order);
                                }
                            } else {
                                // Once the server no longer reports the entrust as successful, the
                                // row is dropped. The account is reloaded only when the order
                                // traded.
                                removeRetryAndRefresh(needCheck, order);
                                if (newOrder.isBargainSuccess()) {
                                    refreshAccount();
                                }
                            }
                        }
                    }
                }).errorListener(new SimpleErrorListener()).build().send(getRequestTag());
    }

    /**
     * Compares each listed order with the latest quote and, when its level is reached, asks the
     * server for that order's status instead of changing anything locally.
     */
    private void checkTriggerOrders() {
        //判断条件单指令触发条件
        for (int i = 0; i < entrustOrders.size(); i++) {
            EntrustOrder order = entrustOrders.get(i);
            // Conditional orders need a non-empty buy/sell flag. Ones without it skip this branch,
            // and because their type is not "1" they are not checked at all.
            if (!TextUtils.isEmpty(order.getBuyOrSal()) && "2".equals(order.getOrderType())) {
                if (order.isBuy()) {
                    // A buy-side conditional order is checked against the bid. Example: with a bid
                    // of 3500, a down price of 3510 matches the first test; with no down price
                    // set, an up price of 3490 matches the second.
                    if (order.getDownPrice() > 0 && order.getDownPrice() >= bidPrice) {
                        checkEntrustOrder(order);
                    } else if (order.getUpPrice() >= 0 && order.getUpPrice() <= bidPrice) {
                        checkEntrustOrder(order);
                    }
                } else {
                    // A sell-side conditional order is checked against the ask with both
                    // comparisons reversed. An up price of 0 passes the second test whenever the
                    // ask is not positive.
                    if (order.getDownPrice() > 0 && order.getDownPrice() <= askPrice) {
                        checkEntrustOrder(order);
                    } else if (order.getUpPrice() >= 0 && order.getUpPrice() >= askPrice) {
                        checkEntrustOrder(order);
                    }
                }
            } else if ("1".equals(order.getOrderType())) {
                // Type "1" orders: a buy is checked once the ask falls to its price or below, and
                // a sell once the bid rises to its price or above.
                if (order.isBuy()) {
                    if (order.getPrice() >= askPrice) {
                        checkEntrustOrder(order);
                    }
                } else {
                    if (order.getPrice() <= bidPrice) {
                        checkEntrustOrder(order);
                    }
                }
            }
        }
    }

    //删除委托列表中的单个委托订单
    private void removeEntrustItem(EntrustOrder order) {
        // Position in entrustOrders equals the child index in entrustContainer, because
        // renderEntrustList adds one view per order in list order. indexOf relies on
        // EntrustOrder's equality.
        int position = entrustOrders.indexOf(order);
        if (position != -1) {
            entrustOrders.remove(order);
            entrustContainer.removeViewAt(position);
        }
        if (entrustOrders.isEmpty()) {
            showNoEntrust();
        }
        // Funds are reloaded after every removal, whether or not the order was still in the list.
        loadFund();
    }

    private void showNoEntrust() {
        // Replaces every row with a single placeholder image.
        entrustContainer.removeAllViews();
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17));
        imageView.setImageResource(R.drawable.no_entrust_order);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setBackgroundResource(R.color.transparent);
        entrustContainer.addView(imageView);
        // The entrust header stays hidden until loadEntrustList receives a non-empty list and
        // shows it again.
        headView.findViewById(R.id.layout_entrust).setVisibility(View.GONE);
    }

    //新提交委托单的订单id
    private String pendingOrderId = null;

    /**
     * expand is true only after a new order is submitted. It makes an empty result, or a result
     * that lacks pendingOrderId, trigger refreshAccount.
     */
    private void loadEntrustList(final boolean expand) {
        ProgressDialog.showProgress(getActivity());
        new RequestBuilder<ArrayList<EntrustOrder>>()
                .url(ApiConfig.buildUrl("/cots/cots/newEntrustList"))
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .addParam("wareId", product.getInstrumentID())
                .type(new TypeToken<Response<ArrayList<EntrustOrder>>>() {
        }.getType())
                .listener(new Listener<Response<ArrayList<EntrustOrder>>>() {

                    @Override
                    public void onResponse(Response<ArrayList<EntrustOrder>> response) {
                        ProgressDialog.dismissProgress();
                        if (response.isSuccess()) {
                            // A successful answer with null data returns early and leaves the
                            // previous list and rows in place.
                            if (response.getData() == null)
                                return;
                            if (!response.getData().isEmpty()) {
                                headView.findViewById(R.id.layout_entrust).setVisibility(View.VISIBLE);
                                // The response list replaces entrustOrders, which then becomes the
                                // list that quote ticks and removals work on.
                                entrustOrders = response.getData();
                                renderEntrustList(expand);
                            } else {
                                entrustOrders = response.getData();
                                showNoEntrust();
                                // After a submission, an empty list reloads the account;
                                // renderEntrustList does the same when the list is not empty but
                                // lacks the new order.
                                if (expand) {
                                    refreshAccount();
                                }
                            }
                        } else {
                            ToastUtil.showLong(response.getMsg());
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ProgressDialog.dismissProgress();
            }
        }).build().send(getRequestTag());
    }

    /**
     * Rebuilds every row from entrustOrders. Each render schedules all type "0" orders, so an
     * order that is already tracked has its retry count raised once per render.
     */
    private void renderEntrustList(boolean isNewSubmit) {
        if (getActivity() == null) return;
        // Sorts by EntrustOrder's natural order before inflating, so the list and the child views
        // stay in the same order, which removeEntrustItem relies on.
        Collections.sort(entrustOrders);
        entrustContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        boolean focusOn = false;
        for (int i = 0; i < entrustOrders.size(); i++) {
            View view = inflater.inflate(R.layout.layout_commodity_holding_item, null);
            TextView num = (TextView) view.findViewById(R.id.tv_entrust_num);//委托订单买入数量
            final TextView withdrawals = (TextView) view.findViewById(R.id.tv_entrust_withdrawals);//撤单按钮
            TextView price = (TextView) view.findViewById(R.id.tv_entrust_price);//委托价格
            TextView type = (TextView) view.findViewById(R.id.tv_entrust_type);//委托买入状态：多空
            TextView time = (TextView) view.findViewById(R.id.tv_entrust_time);//委托时间
            final EntrustOrder order = entrustOrders.get(i);
            num.setText(getString(R.string.hand, order.getNum()));
            // Expects the creation time to contain a space, and shows the second space-separated
            // part.
            time.setText(order.getCreateTime().split(" ")[1]);
            // A conditional row shows "up/down" prices and cancels by bill number; any other type
            // shows one price and cancels by serial number.
            if ("2".equals(order.getOrderType())) {//条件单
                type.setText(getString(R.string.pending_settings_orders));
                type.setTextColor(getActivity().getResources().getColor(R.color.color_gold));
                price.setText(FinancialUtil.formatPrice(order.getUpPrice(), product)
                        + "/" + FinancialUtil.formatPrice(order.getDownPrice(), product));
                withdrawals.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelConditionalOrder(order);
                    }
                });
            } else {//普通委托
                if (order.isBuy()) {
                    type.setText(R.string.long_type);
                    type.setTextColor(getActivity().getResources().getColor(R.color.gold_long_pink));
                    type.setBackgroundResource(R.drawable.shape_gold_pink_stroke);
                } else {
                    type.setText(R.string.short_type);
                    type.setTextColor(getActivity().getResources().getColor(R.color.gold_short_lime));
                    type.setBackgroundResource(R.drawable.shape_gold_lime_stroke);
                }
                price.setText(FinancialUtil.formatPrice(order.getPrice(), product));
                withdrawals.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        revokeEntrust(order);
                    }
                });
                if ("0".equals(order.getOrderType())) {
                    // Only type "0" rows start status polling; type "1" rows are checked only from
                    // quote ticks.
                    scheduleEntrustCheck(order);
                }
            }
            // When isNewSubmit is true, pendingOrderId must already be set; showSuccessDialog
            // assigns it before calling loadEntrustList(true).
            if (isNewSubmit && !focusOn && pendingOrderId.equals(order.getId())) {
                focusOn = true;
            }
            entrustContainer.addView(view);
        }
        //新提交的委托单不在列表中时，刷新账户信息
        if (isNewSubmit && !focusOn) {
            refreshAccount();
        }
    }

    private void cancelConditionalOrder(EntrustOrder order) {
        // Conditional orders are cancelled through the bullish/bearish revoke path, identified by
        // their bill number.
        cancelEntrust(order, ApiConfig.buildUrl("/cots/cots/bullishBearishRevoke"), order.getBillNo());
    }

    private void revokeEntrust(EntrustOrder order) {
        // Ordinary orders are cancelled through the entrust revoke path, identified by their
        // serial number.
        cancelEntrust(order, ApiConfig.buildUrl("/cots/cots/entrustRevoke"), order.getSerialNo());
    }

    private void loadCommodityInfo() {
        // Disabled before the request, so repeated taps cannot start a second close. The failure
        // branch and the error listener below re-enable it.
        lightningButton.setEnabled(false);
        ProgressDialog.showProgress(getActivity());
        new RequestBuilder<Wrapper<CommodityInfo>>()
                .url(ApiConfig.buildUrl("/cots/cots/querySingleInfo"))
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .addParam("wareId", product.getInstrumentID())
                .type(new TypeToken<Response<Wrapper<CommodityInfo>>>() {
        }.getType())
                .listener(new Listener<Response<Wrapper<CommodityInfo>>>() {

                    @Override
                    public void onResponse(Response<Wrapper<CommodityInfo>> response) {
                        ProgressDialog.dismissProgress();
                        if (response.isSuccess()) {
                            // Uses the first info entry and expects the wrapper list to hold at
                            // least one element.
                            CommodityInfo info = response.getData().getData().get(0);
                            if (info != null) {
                                lightningDialog.showLightningDialog(info);
                            }
                        } else {
                            lightningButton.setEnabled(true);
                            ToastUtil.show(response.getMsg());
                        }
                    }
                }).errorListener(new SimpleErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ProgressDialog.dismissProgress();
                lightningButton.setEnabled(true);
            }
        }).build().send(getRequestTag());
    }

    /**
     * Closes by trading the opposite side: "S" at the bid for a long position, "B" at the ask for
     * a short one, for the given number of hands.
     */
    private void submitMarketEntrust(int holdingNum) {
        ProgressDialog.showProgress(getActivity());
        String buyOrSale = "";
        Double price = 0d;
        if (holding.isBuy()) {
            buyOrSale = "S";
            price = bidPrice;
        } else {
            buyOrSale = "B";
            price = askPrice;
        }
        if (TextUtils.isEmpty(buyOrSale))
            return;
        new RequestBuilder<Wrapper<Entrust>>()
                .url(ApiConfig.buildUrl("/cots/cots/queryMarketEntrust"))
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .addParam("wareId", product.getInstrumentID())
                .addParam("buyOrSal", buyOrSale)
                .addParam("num", holdingNum)
                .addParam("price", price)
                .type(new TypeToken<Response<Wrapper<Entrust>>>() {
        }.getType())
                .listener(new Listener<Response<Wrapper<Entrust>>>() {

                    @Override
                    public void onResponse(Response<Wrapper<Entrust>> response) {
                        handleEntrustResult(response);
                    }
                }).errorListener(new SimpleErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                lightningButton.setEnabled(true);
                ProgressDialog.dismissProgress();
            }
        }).build().send(getRequestTag());
    }

    /**
     * Sends only trader and ware, with no quantity or price, and shares its result handling with
     * submitMarketEntrust.
     */
    private void submitSaleOrder() {
        ProgressDialog.showProgress(getActivity());
        new RequestBuilder<Wrapper<Entrust>>()
                .url(ApiConfig.buildUrl("/cots/sale/saleOrder"))
                .addParam("token", user.getToken())
                .addParam("traderId", user.getTraderId())
                .addParam("wareId", product.getInstrumentID())
                .type(new TypeToken<Response<Wrapper<Entrust>>>() {
        }.getType())
                .listener(new Listener<Response<Wrapper<Entrust>>>() {

                    @Override
                    public void onResponse(Response<Wrapper<Entrust>> response) {
                        handleEntrustResult(response);
                    }
                }).errorListener(new SimpleErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                lightningButton.setEnabled(true);
                ProgressDialog.dismissProgress();
            }
        }).build().send(getRequestTag());
    }


    /**
     * Every answer from either close request re-enables the lightning button and closes the
     * spinner, then shows a success or failure dialog.
     */
    private void handleEntrustResult(Response<Wrapper<Entrust>> response) {
        ProgressDialog.dismissProgress();
        lightningButton.setEnabled(true);
        if (response.isSuccess()) {
            showSuccessDialog(response);
        } else {
            showAlertDialog(R.string.commissioned_failure);
        }
    }

    private void showSuccessDialog(final Response<Wrapper<Entrust>> response) {
        new ConfirmDialog(getActivity())
                .setOnViewOrdersListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommodityOrdersActivity.start(getActivity(), product, 1);
                    }
                }).setOnConfirmListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the first Entrust from the success response captured above. A non-empty
                // order id reloads only the entrust list, in expand mode; otherwise all three data
                // sets reload.
                Entrust entrust = response.getData().getData().get(0);
                pendingOrderId = entrust.getOrderId();
                if (!TextUtils.isEmpty(pendingOrderId)) {
                    loadEntrustList(true);
                } else {
                    reloadData();
                }
                dialog.dismiss();
            }
        }).showMessage(getString(R.string.commissioned_successfully));
    }


    /**
     * 向CommodityHoldingActivity通知可用资金、盈亏及持仓清空
     */
    public interface HoldingListener {
        /**
         * Receives the signed money profit for the whole position on each valid quote tick, not
         * the percentage.
         */
        void onProfitChanged(double profit);

        /**
         * Receives the raw available money from the fund response; it is not called when that
         * value is -1.
         */
        void onAvailableMoneyChanged(double money);

        void onPositionsSellOut();
    }

    //设置或重置盈亏信息
    private void updateProfitDisplay(boolean reloadLastPrice) {
        // With true, recomputes profit from the live quote, using the bid for a long position and
        // the ask for a short one. With false, it resets the profit figures and the margin text to
        // zero.
        final TextView profitStatus = (TextView) headView.findViewById(R.id.tv_profit_status);
        final TextView profit = (TextView) headView.findViewById(R.id.tv_profit);
        final TextView percentageStatus = (TextView) headView.findViewById(R.id.tv_percentage_status);
        final TextView percentageProfit = (TextView) headView.findViewById(R.id.tv_percentage_profit);
        if (reloadLastPrice) {
            ((TextView) headView.findViewById(R.id.tv_latest_price)).setText(getString(R.string.new_price, FinancialUtil.formatPrice(lastPrice, product)));
            // Requiring a positive price and hand count keeps the holding cost above zero, so the
            // percentage division below cannot divide by zero.
            if (holding.getPrice() > 0 && holding.getAccount() > 0) {
                BigDecimal holdingValue = calculateHoldingCost();
                // Example: a long position of 2 hands at 3500 with a bid of 3520 gives (3520 −
                // 3500) × 2 = 40. Divided by the cost of 7000 that is 0.0057142857, shown as about
                // 0.57%.
                BigDecimal profitValue = holding.isBuy() ? BigDecimalUtil.subtract(bidPrice, holding.getPrice()) :
                        BigDecimalUtil.subtract(holding.getPrice(), askPrice);
                profitValue = profitValue.multiply(new BigDecimal(holding.getAccount()));
                updateProfitViews(profitValue, profitStatus, profit, "");
                // Scale 10 with HALF_EVEN keeps enough digits that the ×100 percentage still has
                // its precision before formatting.
                BigDecimal percentageResult = profitValue.divide(holdingValue, 10, RoundingMode.HALF_EVEN);
                updateProfitViews(percentageResult.multiply(new BigDecimal(100)), percentageStatus, percentageProfit, "%");
                notifyProfit(profitValue.doubleValue());
            }
        } else {
            updateProfitViews(BigDecimal.ZERO, profitStatus, profit, "");
            updateProfitViews(BigDecimal.ZERO, percentageStatus, percentageProfit, "%");
            strikeThroughText.setText("￥0.00");
        }
    }

    /**
     * Shows the absolute value and puts the sign into statusView. Money uses the product's price
     * format; the "%" variant uses the format without a product.
     */
    private void updateProfitViews(BigDecimal value, TextView statusView, TextView contentView, String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setText(FinancialUtil.formatPrice(value.abs().doubleValue(), product) + content);
        } else {
            contentView.setText(FinancialUtil.formatPrice(value.abs().doubleValue()) + content);
        }
        // Values that BigDecimalUtil reports as positive get "+" in the long colour; every other
        // value, including any that is not positive, gets "-" in the short colour.
        if (BigDecimalUtil.isPositive(value)) {
            statusView.setText("+");
            statusView.setTextColor(getActivity().getResources().getColor(R.color.gold_long_pink));
            contentView.setTextColor(getActivity().getResources().getColor(R.color.gold_long_pink));
        } else {
            statusView.setText("-");
            statusView.setTextColor(getActivity().getResources().getColor(R.color.gold_short_lime));
            contentView.setTextColor(getActivity().getResources().getColor(R.color.gold_short_lime));
        }
    }
}
