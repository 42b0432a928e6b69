/*
 * Shows the user's stock holdings, or, when there are none, available funds, live Shanghai and
 * Shenzhen index quotes and a rotating top-profit banner. onResume calls refreshData, which
 * chooses a path by login state. A logged-in user's holdings response decides between the holdings
 * scroll view and the no-stocks layout. A logged-out user gets zeroed funds. refreshHoldingList
 * merges cached realtime quotes into each holding, subscribes each one for updates, totals profit
 * into two sums and redraws the summary and the list, while a per-second broadcast drives banner
 * rotation and later refreshes every third tick. initSubviews must run before anything else,
 * because it assigns the views that every other method reads.
 */
package com.talrivex.magnifier.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.HoldingStockAdapter2;
import com.talrivex.magnifier.activity.StockMarketExchangeActivity;
import com.talrivex.magnifier.activity.StockSaleActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.model.gson.HoldingStocksModel;
import com.talrivex.magnifier.model.newmodel.FinanceStatistics;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.ProfitStatistics;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.wenen.miberio.lib_xandroid.ui.DtoResponseHandler;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.StockRealtimeCache;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.view.ListViewLinearLayout;

import java.math.BigDecimal;
import java.util.List;

/**
 * Also acts as its own click listener for the buy button and the two index rows, and reports buy
 * clicks and status-background changes to the host activity through HoldingActionListener.
 */
public class StockHoldingFragment extends BaseFragment implements View.OnClickListener, DtoResponseHandler {

    /**
     * Number of per-second broadcast ticks between refresh passes, so with 3 the receiver does its
     * work on ticks 3, 6, 9 and so on.
     */
    private static final int REFRESH_INTERVAL = 3;
    private LinearLayout fixedHeader;
    private LinearLayout embeddedHeader;
    private ScrollView stockScrollView;
    private LinearLayout noStocksLayout;
    private ViewSwitcher topProfitSwitcher;
    /**
     * Host activity cast in onAttach; stays null when the activity does not implement the
     * interface, and every use checks for that.
     */
    private HoldingActionListener listener;
    /**
     * Filled once by requestProfitStatistics and read by rotateTopProfit; null until that response
     * succeeds with data.
     */
    private List<ProfitStatistics> profitStatisticsList;
    private ListViewLinearLayout orderListView;
    /**
     * The same list object is handed to the adapter, and refreshHoldingList updates its items in
     * place before each adapter refresh.
     */
    private List<HoldingStock> holdingStocks;
    private HoldingStockAdapter2 adapter;
    /**
     * Grows by one per banner rotation and is taken modulo the list size, so it cycles through the
     * entries.
     */
    private int profitIndex = 0;
    /**
     * Counts every per-second broadcast; only its value modulo REFRESH_INTERVAL is used.
     */
    private int secondTicks;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored even though this receiver is registered for only one.
            if ("com.action.update_per_second".equals(intent.getAction())) {
                secondTicks++;
                // Skips work while the fragment is not the visible page, though secondTicks still
                // advances.
                if (secondTicks % REFRESH_INTERVAL == 0 && getUserVisibleHint()) {
                    rotateTopProfit();
                    // When the broadcaster sets is_stock_refresh, both index subscriptions are
                    // renewed and the list is rebuilt from whatever is in the quote cache.
                    if (intent.getBooleanExtra("is_stock_refresh", false)) {
                        subscribeIndexQuotes();
                        refreshHoldingList();
                    } else if (!ListUtil.isEmpty(holdingStocks) && quotesPending
                            && receivedQuoteCount == holdingStocks.size()) {
                        // Reached only when holdings exist, the first quote round is still pending
                        // and quoteHandler has counted one quote per holding; once cleared,
                        // quotesPending stays false, so later rebuilds rely on the
                        // is_stock_refresh path.
                        quotesPending = false;
                        receivedQuoteCount = 0;
                        refreshHoldingList();
                    }
                }
            }
        }
    };

    /**
     * Forwards a drawable resource id to the host activity; a no-op without a listener.
     */
    private void setStatusBackground(int resId) {
        if (listener != null) {
            listener.onStatusBackgroundChanged(resId);
        }
    }

    /**
     * Receives Shanghai index quotes requested in subscribeIndexQuotes and writes them into the
     * no-stocks layout.
     */
    private Handler shIndexHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose what is not 3001 are dropped, as are any that arrive before
            // initTopProfitSwitcher has set noStocksLayout.
            if (msg == null || msg.what != 3001
                    || noStocksLayout == null) {
                return;
            }
            StockRealtime shDetail = ((DataCenterMessage) msg.obj).getValue(null);
            double priceChange = shDetail.getPriceChange();
            // Only non-negative changes get an explicit "+"; it is prefixed to both the amount and
            // the percent below.
            String operator = priceChange >= 0 ? "+" : "";
            TextView tvShIndex = (TextView) noStocksLayout.findViewById(R.id.tv_sh_index);
            View vShIndex = noStocksLayout.findViewById(R.id.v_sh_state);
            // A change of exactly 0 counts as rising and gets the red marker.
            if (priceChange >= 0) {
                vShIndex.setBackgroundResource(R.color.stock_red);
            } else {
                vShIndex.setBackgroundResource(R.color.stock_green);
            }
            // Text is price, change and percent, separated by two spaces each.
            tvShIndex.setText(FinancialUtil.formatPrice(shDetail.getNewPrice()) + "  " + operator + FinancialUtil.formatAmount(shDetail.getPriceChange()) + "  " + operator + FinancialUtil.formatPercent(shDetail.getPriceChangePercent()));
        }
    };
    /**
     * Same as shIndexHandler, but for the Shenzhen index, writing tv_sz_index and v_sz_state.
     */
    private Handler szIndexHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.what != 3001
                    || noStocksLayout == null) {
                return;
            }
            StockRealtime szDetail = ((DataCenterMessage) msg.obj).getValue(null);
            double priceChange = szDetail.getPriceChange();
            String operator = priceChange >= 0 ? "+" : "";
            TextView tvSzIndex = (TextView) noStocksLayout.findViewById(R.id.tv_sz_index);
            View vSzIndex = noStocksLayout.findViewById(R.id.v_sz_state);
            if (priceChange >= 0) {
                vSzIndex.setBackgroundResource(R.color.stock_red);
            } else {
                vSzIndex.setBackgroundResource(R.color.stock_green);
            }
            tvSzIndex.setText(FinancialUtil.formatPrice(szDetail.getNewPrice()) + "  " + operator + FinancialUtil.formatAmount(szDetail.getPriceChange()) + "  " + operator + FinancialUtil.formatPercent(szDetail.getPriceChangePercent()));
        }
    };
    /**
     * True until the first full round of per-holding quotes has been counted, which lets the
     * receiver trigger one list rebuild as soon as every holding has a quote.
     */
    private boolean quotesPending = true;
    private int receivedQuoteCount = 0;
    /**
     * Target of every per-holding subscription made in subscribeStockQuote; it only fills the
     * cache, and the receiver decides when to redraw.
     */
    private Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null || msg.what != 3001) {
                return;
            }
            StockRealtime quote = ((DataCenterMessage) msg.obj).getValue(null);
            if (quote != null) {
                StockRealtimeCache.getInstance().putStock(quote);
                // Counts each received quote, not each distinct stock, while the first round is
                // pending.
                if (quotesPending) {
                    receivedQuoteCount++;
                }
            }
        }
    };
    private Handler batchQuoteHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null || msg.what != 3001) {
                return;
            }
            List<StockRealtime> quotes = ((DataCenterMessage) msg.obj).getValue(null);
            if (ListUtil.isNotEmpty(quotes)) {
                int size = quotes.size();
                for (int i = 0; i < size; i++) {
                    StockRealtimeCache.getInstance().putStock(quotes.get(i));
                }
                refreshHoldingList();
            }
        }
    };

    /**
     * Registers one holding for realtime updates delivered to quoteHandler; called for every
     * holding on each list rebuild.
     */
    private void subscribeStockQuote(HoldingStock stock) {
        // A holding missing either value cannot be subscribed and keeps only the cached or server
        // values.
        if (TextUtils.isEmpty(stock.getOrderNo()) || TextUtils.isEmpty(stock.getCreateTime())) {
            return;
        }
        // The order number and creation time are passed as the Stock's two constructor arguments,
        // the same order used for the index codes in subscribeIndexQuotes.
        Stock stockObj = new Stock(stock.getOrderNo(), stock.getCreateTime());
        H5DataCenter dataCenter = H5DataCenter.getInstance();
        if (dataCenter != null) {
            dataCenter.requestStockUpdate(stockObj, quoteHandler, null);
        }
    }

    /**
     * Used when the holdings response has orders: it switches to the scroll view and stores the
     * list before rebuilding it.
     */
    private void showHoldingStocks(HoldingStocksModel model) {
        noStocksLayout.setVisibility(View.GONE);
        stockScrollView.setVisibility(View.VISIBLE);
        holdingStocks = model.getOrderList();
        refreshHoldingList();
    }

    /**
     * The response can arrive after the view is gone, hence the getView check.
     */
    private void showFinanceStatistics(Response<FinanceStatistics> response) {
        if (getView() != null) {
            TextView tvAccumulateProfit = (TextView) getView().findViewById(R.id.tv_accumulated_profits);
            tvAccumulateProfit.setText(FinancialUtil.formatWithUnit(FinancialUtil
                    .formatAmount(response.getData().getProfit()), 0.24f, "元"));
        }
    }

    /**
     * under totals profit for type-0 holdings, kind totals the rest; under's sign picks the badge,
     * and kind's sign decides only when under is exactly 0.
     */
    private void showProfitSummary(BigDecimal under, BigDecimal kind) {
        TextView tvProfitStatus = (TextView) stockScrollView.findViewById(R.id.tv_profit_status);
        TextView tvProfit = (TextView) stockScrollView.findViewById(R.id.tv_profit);
        TextView tvScoreProfit = (TextView) stockScrollView.findViewById(R.id.tv_score_profit);
        // Example: under = -5 and kind = 10 take the last branch, giving background_07 and "-",
        // while the score line below shows "+" before 10.
        if (under.doubleValue() > 0) {
            setStatusBackground(R.drawable.background_06);
            tvProfitStatus.setText("+");
        } else if (under.doubleValue() == 0) {
            if (kind.doubleValue() > 0) {
                setStatusBackground(R.drawable.background_06);
                tvProfitStatus.setText("+");
            } else if (kind.doubleValue() < 0) {
                setStatusBackground(R.drawable.background_07);
                tvProfitStatus.setText("-");
            } else {
                // Both sums zero: neutral background with a "+" sign.
                setStatusBackground(R.drawable.background_05);
                tvProfitStatus.setText("+");
            }
        } else {
            setStatusBackground(R.drawable.background_07);
            tvProfitStatus.setText("-");
        }
        // The absolute value is shown because the sign is already in tvProfitStatus.
        tvProfit.setText(FinancialUtil.formatWithUnit(FinancialUtil.formatAmount(under.abs()), 0.24f, "元"));
        String score = FinancialUtil.formatScore(kind);
        // Zero and positive scores get an explicit "+"; negative ones are shown as formatScore
        // returns them.
        if (kind.doubleValue() >= 0) {
            score = "+" + score;
            tvScoreProfit.setText(FinancialUtil.formatWithUnit(score, 0.49f, "积分"));
        } else {
            tvScoreProfit.setText(FinancialUtil.formatWithUnit(score, 0.49f, "积分"));
        }
    }

    private void initSubviews() {
        initTopProfitSwitcher();
        initStockList();
    }

    /**
     * Used when a logged-in user has no orders: it shows the used amount and score from the same
     * response in the no-stocks layout.
     */
    private void showAvailableFunds(HoldingStocksModel response) {
        noStocksLayout.setVisibility(View.VISIBLE);
        stockScrollView.setVisibility(View.GONE);
        setStatusBackground(R.drawable.background_05);
        TextView tvAvailableAmount = (TextView) noStocksLayout.findViewById(R.id.tv_available_amount);
        TextView tvAvailableScore = (TextView) noStocksLayout.findViewById(R.id.tv_available_score);
        tvAvailableAmount.setText(FinancialUtil.formatWithUnit(FinancialUtil.formatAmount(response.getUsedAmt()), 0.24f, "元"));
        tvAvailableScore.setText(FinancialUtil.formatScore(response.getScore()));
    }

    /**
     * Needs the inflated view, so it runs only after onCreateView, from onActivityCreated.
     */
    private void bindClickListeners() {
        getView().findViewById(R.id.tv_to_buy).setOnClickListener(this);
        getView().findViewById(R.id.ll_sh_stock).setOnClickListener(this);
        getView().findViewById(R.id.ll_sz_stock).setOnClickListener(this);
    }

    /**
     * An empty or missing order list routes to the available-funds view.
     */
    private void handleHoldingsResponse(HoldingStocksModel response) {
        if (ListUtil.isNotEmpty(response.getOrderList())) {

            showHoldingStocks(response);
        } else {

            showAvailableFunds(response);
        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy; registered against the activity, so it outlives
     * view recreation.
     */
    private void registerQuoteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.update_per_second");
        getActivity().registerReceiver(updateReceiver, filter);
    }

    /**
     * Logged-out state: same layout switch as showAvailableFunds, but with fixed zero values and
     * no network data.
     */
    private void showEmptyHoldings() {
        noStocksLayout.setVisibility(View.VISIBLE);
        stockScrollView.setVisibility(View.GONE);
        setStatusBackground(R.drawable.background_05);
        TextView tvAvailableAmount = (TextView) noStocksLayout.findViewById(R.id.tv_available_amount);
        TextView tvAvailableScore = (TextView) noStocksLayout.findViewById(R.id.tv_available_score);
        tvAvailableAmount.setText(FinancialUtil.formatWithUnit("0.00", 0.24f, "元"));
        tvAvailableScore.setText("0");
    }

    /**
     * Called from onActivityCreated and again on refresh ticks; each index has its own handler so
     * the two updates never mix.
     */
    private void subscribeIndexQuotes() {
        H5DataCenter dataCenter = H5DataCenter.getInstance();
        if (dataCenter != null) {
            dataCenter.requestStockUpdate(new Stock("1A0001", "XSHG.MRI"), shIndexHandler, null);
            dataCenter.requestStockUpdate(new Stock("2A01", "XSHE.MRI"), szIndexHandler, null);
        }
    }

    /**
     * Slides the next top-profit entry into the banner; does nothing while the holdings list is
     * shown.
     */
    private void rotateTopProfit() {
        if (noStocksLayout == null || noStocksLayout.getVisibility() == View.GONE) {
            return;
        }

        // The switcher's hidden child is filled before showNext, so the incoming view already has
        // its text when it animates in.
        View next = topProfitSwitcher.getNextView();
        ImageView ivHead = (ImageView) next.findViewById(R.id.iv_head);
        TextView tvSBTradeProfit = (TextView) next.findViewById(R.id.tv_sb_trade_profit);
        TextView tvTradeProfit = (TextView) next.findViewById(R.id.tv_trade_profit);

        if (ListUtil.isNotEmpty(profitStatisticsList)) {


            ivHead.setVisibility(View.VISIBLE);


            // Example: with 3 entries, successive calls show entries 0, 1, 2, 0, and so on.
            ProfitStatistics topProfit = profitStatisticsList.get(profitIndex
                    % profitStatisticsList.size());
            tvSBTradeProfit.setText(String.format(getResources().getString(R.string.sb_trade_profit), topProfit.getNickName()));
            tvTradeProfit.setText(FinancialUtil.formatAmount(topProfit.getProfit()) + "元");
            // profitIndex moves only when a view was actually shown; with no statistics it stays
            // put.
            topProfitSwitcher.showNext();
            profitIndex++;
        }
    }

    /**
     * Fetches holdings with the session token; on success the response decides the layout before
     * finance statistics are requested.
     */
    private void requestHoldings() {
        new RequestBuilder<Response<HoldingStocksModel>>().url(ApiConfig.buildUrl(ApiConfig.ApiURL.HOLDING_STOCKS))
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<HoldingStocksModel>>() {
                }.getType()).listener(new com.android.volley.Response.Listener<Response<HoldingStocksModel>>() {
            @Override
            public void onResponse(Response<HoldingStocksModel> response) {
                if (response.isSuccess()) {
                    handleHoldingsResponse(response.getData());
                    // Must follow handleHoldingsResponse, because requestFinanceStatistics checks
                    // the visibility that call just set.
                    requestFinanceStatistics();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        }).errorListener(new SimpleErrorListener()).build().send(getRequestTag());
    }

    /**
     * Requested once per onActivityCreated; rotateTopProfit shows nothing until this succeeds.
     */
    private void requestProfitStatistics() {
        new RequestBuilder<ListResponse<ProfitStatistics>>().url(ApiConfig.buildUrl("/financy/fs/profitStatisticsList"))
                .type(new TypeToken<ListResponse<ProfitStatistics>>() {
                }.getType()).listener(new com.android.volley.Response.Listener<ListResponse<ProfitStatistics>>() {
            @Override
            public void onResponse(ListResponse<ProfitStatistics> response) {
                // A success without data is also shown as a toast with the server message.
                if (response.isSuccess() && response.hasData()) {
                    profitStatisticsList = response.getData();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        }).errorListener(new SimpleErrorListener()).build().send(getRequestTag());
    }

    /**
     * Accumulated profit is shown only in the no-stocks layout, so the request is skipped while
     * holdings are displayed.
     */
    private void requestFinanceStatistics() {
        // This runs after the holdings response, or showEmptyHoldings, has set the layout, so this
        // visibility check sees the current state.
        if (noStocksLayout == null || noStocksLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        new RequestBuilder<Response<FinanceStatistics>>().url(ApiConfig.buildUrl("/financy/fs/financyStatistics"))
                .type(new TypeToken<Response<FinanceStatistics>>() {
                }.getType()).listener(new com.android.volley.Response.Listener<Response<FinanceStatistics>>() {
            @Override
            public void onResponse(Response<FinanceStatistics> response) {
                if (response.isSuccess()) {
                    showFinanceStatistics(response);
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        }).errorListener(new SimpleErrorListener()).build().send(getRequestTag());
    }

    /**
     * Rebuilds the holdings view from the quote cache and recomputes both profit sums; returns
     * early on a null or empty list.
     */
    private void refreshHoldingList() {
        if (!ListUtil.isNotEmpty(holdingStocks)) {
            return;
        }

        BigDecimal under = new BigDecimal(0);
        BigDecimal kind = new BigDecimal(0);
        int size = holdingStocks.size();
        for (int i = 0; i < size; i++) {
            HoldingStock holdingStock = holdingStocks.get(i);
            // The cache is keyed by order number, the same value subscribeStockQuote uses as the
            // code.
            StockRealtime realtime = StockRealtimeCache.getInstance().getStock(
                    holdingStock.getOrderNo());
            if (realtime != null) {
                // Holdings with no cached quote keep their previous values.
                holdingStock.setClosePrice(realtime.getNewPrice());
                holdingStock.setProfitLoss(realtime.getPreClosePrice());
                holdingStock.setDealNo(realtime.getName());//存储股票名
                holdingStock.setCategory(realtime.getTradeStatus());//存储交易状态
            }

            subscribeStockQuote(holdingStock);
            // Open positions use income amount; settled or expired ones use holding profit
            // instead.
            BigDecimal holdingProfit = new BigDecimal(holdingStock.getIncomeAmount());
            if (holdingStock.isSettled() || holdingStock.isExpired()) {
                holdingProfit = new BigDecimal(holdingStock.getHoldingProfit());
            }
            // Example: holdings of type 0 with 12.5 and type 1 with -3 give under = 12.5 and kind
            // = -3, so the badge is "+" with background_06.
            if (holdingStock.getType() == 0) {
                under = under.add(holdingProfit);
            } else {
                kind = kind.add(holdingProfit);
            }
        }

        // Summary first, then the adapter, so both reflect the same pass over the list.
        showProfitSummary(under, kind);
        updateAdapter();
    }

    /**
     * Creates the adapter on first use and then reuses it with the current list, reattaching it
     * each time.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new HoldingStockAdapter2(getActivity(), holdingStocks);
        } else {
            adapter.setItems(holdingStocks);
        }
        orderListView.setAdapter(adapter);
    }

    /**
     * Also sets noStocksLayout, which the index handlers, rotateTopProfit and the layout-switching
     * methods all depend on.
     */
    private void initTopProfitSwitcher() {
        noStocksLayout = (LinearLayout) getView().findViewById(R.id.layout_no_stocks);
        topProfitSwitcher = (ViewSwitcher) noStocksLayout.findViewById(R.id.vs_top_profits);
        topProfitSwitcher.setInAnimation(getActivity(), R.anim.slide_in_from_top);
        topProfitSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_to_bottom);
        // ViewSwitcher builds its two children from this factory, and both use the top-profit
        // layout.
        topProfitSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return View.inflate(getActivity(), R.layout.layout_top_profit, null);
            }
        });
    }

    /**
     * Wires the holdings scroll view, both header copies and the order list.
     */
    private void initStockList() {


        stockScrollView = (ScrollView) getView().findViewById(R.id.sv_my_stocks);
        // The header fields read here are assigned below, before this method returns.
        stockScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (stockScrollView.getVisibility() != View.VISIBLE) {
                    return;
                }

                int scrollY = stockScrollView.getScrollY();

                // The fixed header appears once the scroll reaches the embedded header's top, and
                // hides when the user scrolls back above it.
                if (scrollY >= embeddedHeader.getTop()) {
                    fixedHeader.setVisibility(View.VISIBLE);
                } else {
                    fixedHeader.setVisibility(View.GONE);
                }
            }
        });

        fixedHeader = (LinearLayout) getView().findViewById(R.id.fixed_my_stocks_header);
        embeddedHeader = (LinearLayout) getView().findViewById(R.id.embedded_my_stocks_header);
        orderListView = (ListViewLinearLayout) getView().findViewById(R.id.lv_orders);
        orderListView.setOnItemClickListener(new ListViewLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                HoldingStock order = (HoldingStock) obj;
                // Only orders with status code 3 open the sale screen, in sell mode with the order
                // passed along.
                if (order != null && order.getStatusCode().equals(3)) {
                    Intent showStockSale = new Intent(getActivity(), StockSaleActivity.class);
                    showStockSale.putExtra("stock", order);
                    showStockSale.putExtra("buy_or_sell", "sell");
                    startActivity(showStockSale);
                }
            }
        });
    }


    /**
     * Called on every resume; it repeats the network requests each time the fragment returns to
     * the foreground.
     */
    public void refreshData() {
        if (UserSession.getInstance().isLoggedIn()) {

            requestHoldings();
        } else {
            // showEmptyHoldings makes the no-stocks layout visible first, so
            // requestFinanceStatistics goes ahead.
            showEmptyHoldings();
            requestFinanceStatistics();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement HoldingActionListener is tolerated, and listener stays
        // null.
        try {
            listener = (HoldingActionListener) activity;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_holding, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first: it assigns the views that the receiver, click binding and index
        // handlers use.
        initSubviews();
        registerQuoteReceiver();
        bindClickListeners();
        requestProfitStatistics();
        subscribeIndexQuotes();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches registerQuoteReceiver, removing the receiver from the same activity it was
        // registered on.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_buy:
                if (listener != null) {
                    listener.onBuyClicked();
                }
                break;
            case R.id.ll_sh_stock:
                // Both index rows open the market screen with the code, type and name of their
                // index; the codes match those in subscribeIndexQuotes.
                Intent showShIndex = new Intent(getActivity(), StockMarketExchangeActivity.class);
                showShIndex.putExtra("stock_code", "1A0001");
                showShIndex.putExtra("stock_code_type", "XSHG.MRI");
                showShIndex.putExtra("stock_name", "上证指数");
                startActivity(showShIndex);
                break;
            case R.id.ll_sz_stock:
                Intent showSzIndex = new Intent(getActivity(), StockMarketExchangeActivity.class);
                showSzIndex.putExtra("stock_code", "2A01");
                showSzIndex.putExtra("stock_code_type", "XSHE.MRI");
                showSzIndex.putExtra("stock_name", "深证成指");
                startActivity(showSzIndex);
                break;
        }
    }

    /**
     * Implemented by the host activity to start a purchase and to recolor its status area with a
     * drawable resource id.
     */
    public interface HoldingActionListener {
        void onBuyClicked();

        void onStatusBackgroundChanged(int resId);
    }

    /**
     * Returns null for every DTO; this class gets its data through the RequestBuilder listeners.
     */
    @Override
    public <SV extends com.wenen.miberio.lib_xandroid.dto.XDTO> SV onResponse(SV sv) {
        return null;
    }
}
