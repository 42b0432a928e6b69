/*
 * Shows one open futures position and keeps its live profit, price change and bid/ask volumes
 * current. The holding, the latest quote and the product come in as intent extras and fill the
 * static fields once. After that, every quote pushed through NettyClient recomputes the profit and
 * is forwarded to the "sd" chart page, while the "fs" chart page gets trend data over HTTP when it
 * first loads and on a one-minute timer. When profit crosses a stop level, the server order status
 * is checked, and status 6 ends the screen. The close button submits a sale, and the response code
 * decides which dialog follows.
 */
package com.talrivex.magnifier.activity.futures;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.features.GoldHoldingFragment;
import com.talrivex.magnifier.model.chart.TrendViewModel1;
import com.talrivex.magnifier.model.gson.FuturesModel;
import com.talrivex.magnifier.model.gson.TradeInfo;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.DisplayUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.MarketTimes;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for a single holding; it also handles the close-position button through its own
 * onClick.
 */
public class GoldHoldingDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both extra keys, plus the literal "product_product", must match between launch and
     * loadExtras or the fields stay null.
     */
    private static final String FUTURE_HOLDING_KEY = "future_holding";
    private static final String QUOTA_DATA_KEY = "quotaData";

    /**
     * Holding read from the intent; when it is null, fillHoldingInfo, updateProfitDisplay and
     * sellPosition all do nothing.
     */
    private FuturesModel futuresModel; // 期货仓位
    /**
     * Starts as the quote passed in the intent and is replaced by each socket message; the bid/ask
     * prices here decide profit and the close price.
     */
    private FuturesQuotaData quotaData;

    /**
     * Set when the stop dialog is shown; it blocks any further order-status checks, so that dialog
     * appears at most once per screen.
     */
    private boolean closeTriggered;
    /**
     * Every incoming quote can cross a stop level again, so this flag keeps to one order-status
     * request at a time; it is cleared in both the response and error callbacks.
     */
    private boolean orderStatusRequesting;


    private List<MarketInfo> marketInfos;
    private Product product;
    private MarketInfo marketInfo;

    /**
     * Shared by both chart WebViews. When a page first reaches 100% progress, the sd page only
     * closes the spinner. The fs page triggers its first data fetch, because its setfsData
     * function can only be called once the page exists. The loaded flags keep each branch to a
     * single run.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                if (view == sdtWebView && !sdtLoaded) {
                    sdtLoaded = true;
                    ProgressDialog.dismissProgress();
                } else if (view == fstWebView && !fstLoaded) {
                    fstLoaded = true;
                    loadFstData();
                }
            }
        }
    };
    /**
     * Set only by chromeClient; selectTab reads it so each asset page is loaded just until it
     * finishes the first time.
     */
    private boolean fstLoaded;
    private boolean sdtLoaded;
    private RelativeLayout webViewContainer;
    private WebView fstWebView;
    private WebView sdtWebView;
    private View sdtButton;
    private View fstButton;
    private View sdtIndicator;
    private TextView sdtTab;
    private TextView fstTab;
    private View fstIndicator;

    /**
     * Receives the periodic ticks scheduled in onCreate with both arguments at 60000 ms. Each tick
     * refreshes the market-time text and may refetch fs data.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Reads the cached TradeInfo, so it shows nothing until loadTradingStatus has stored a
            // successful response.
            refreshMarketTimes();
            if (marketInfo != null && !marketInfo.isInvalid()) {
                loadFstData();
            }
        }
    };

    /**
     * webview 定时刷新
     */
    private void loadFstData() {
        // The fetch runs only while the fs chart is the visible tab, so minute ticks on the sd tab
        // skip it. In onCreate it runs after bindViews has already selected the fs tab.
        if (fstWebView != null && fstWebView.getVisibility() == View.VISIBLE) {

            String url = ApiConfig.buildUrl("/futuresquota/getFstData");
            SimpleLogger.log("fst", ">>>>>" + url);
            // Asks for trend points of the product's instrument code. A successful, non-empty list
            // is serialized back to JSON and pushed into the page. Both callbacks close the
            // spinner that selectTab opened.
            new RequestBuilder<Response<ArrayList<TrendViewModel1>>>()
                    .url(url)
                    .addParam("futuresType", product.getInstrumentCode())
                    .type(new TypeToken<Response<ArrayList<TrendViewModel1>>>() {
                    }.getType())
                    .listener(new com.android.volley.Response.Listener<Response<ArrayList<TrendViewModel1>>>() {
                        @Override
                        public void onResponse(Response<ArrayList<TrendViewModel1>> response) {
                            com.miberio.magnifier.widget.dialog.ProgressDialog.dismissProgress();
                            if (response.isSuccess() && response.hasData()) {
                                ArrayList<TrendViewModel1> data = response.getData();
                                String json = new Gson().toJson(data);
                                SimpleLogger.log("fst", ">>>>>" + json);
                                pushFstData(json);
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener(true) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            com.miberio.magnifier.widget.dialog.ProgressDialog.dismissProgress();
                        }
                    })
                    .build().send(getRequestTag());
        }
    }

    /**
     * 更新分时图数据
     */
    private void pushFstData(String data) {
        // Hands the JSON text to the page's setfsData function as a single-quoted JavaScript
        // string argument.
        fstWebView.loadUrl("javascript:setfsData('" + data + "')");
    }


    private void updateTrendData(List<TrendViewModel1> trendViewModels) {
    }


    /**
     * Every object goes in as a Serializable extra, which is how loadExtras reads it back with
     * getSerializableExtra.
     */
    public static void launch(Context context, FuturesModel futuresModel, FuturesQuotaData data, Product product) {
        Intent intent = new Intent(context, GoldHoldingDetailActivity.class);
        intent.putExtra(FUTURE_HOLDING_KEY, futuresModel);
        intent.putExtra(QUOTA_DATA_KEY, data);
        intent.putExtra("product_product", product);
        context.startActivity(intent);
    }

    /**
     * A null intent leaves all three fields null, so the views that need them are simply left
     * unfilled.
     */
    private void loadExtras(Intent intent) {
        if (intent != null) {
            futuresModel = (FuturesModel) intent.getSerializableExtra(FUTURE_HOLDING_KEY);
            quotaData = (FuturesQuotaData) intent.getSerializableExtra(QUOTA_DATA_KEY);
            product = (Product) intent.getSerializableExtra("product_product");
        }
    }

    /**
     * Scales a bar of at most 50 dp by value's share of max, truncating before the dp conversion.
     * For example, 30 of 120 gives 0.25, then 12.5, then 12 dp. When both volumes are 0, 0/0.0 is
     * NaN and the cast yields 0.
     */
    private int calcBarWidth(Integer value, Integer max) {
        return (int) DisplayUtil.dpToPx((int) (50 * (value * 1.0 / max)));
    }

    /**
     * Each socket message is one JSON quote. It replaces quotaData; only a non-null parse updates
     * the profit views. The raw string, not the parsed object, goes to the sd chart.
     */
    private NettyHandler nettyHandler = new NettyHandler() {
        @Override
        public void onReceiveSingleData(String data) {
            quotaData = new Gson().fromJson(data, FuturesQuotaData.class);
            if (quotaData != null) {
                updateProfitDisplay();
                refreshSdtChart(data);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Extras come before initViews because the views read futuresModel and
        // product. initViews creates the WebViews that loadFstData checks. loadTradingStatus fills
        // the MarketTimes cache that the minute ticks read. The socket handler is added only once
        // the views are bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_holding_detail);
        loadExtras(getIntent());
        initViews();
        bindCloseButton();
        loadFstData();
        loadTradingStatus();
        NettyClient.getInstance().addHandler(nettyHandler);
        // The first tick and each one after it come 60 seconds apart.
        startScheduleJob(refreshHandler, 1000 * 60, 1000 * 60);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both WebViews. Removing the handler stops socket quotes from reaching this
        // finished activity.
        webViewContainer.removeAllViews();
        NettyClient.getInstance().removeHandler(nettyHandler);
    }

    private void initViews() {
        initWebViews();
        bindViews();
        fillHoldingInfo();
        // Draws profit from the intent's quote right away, before the first socket message comes
        // in.
        updateProfitDisplay();
    }

    /**
     * Both WebViews sit in the same RelativeLayout; selectTab switches between them by visibility
     * alone.
     */
    private void initWebViews() {
        webViewContainer = (RelativeLayout) findViewById(R.id.rl_webview);
        sdtWebView = com.miberio.magnifier.utils.aaron.WebViewProvider.getInstance(this).createWebView(sdtWebView);
        fstWebView = com.miberio.magnifier.utils.aaron.WebViewProvider.getInstance(this).createWebView(fstWebView);
        webViewContainer.addView(sdtWebView);
        webViewContainer.addView(fstWebView);
    }

    private void bindViews() {
        sdtButton = findViewById(R.id.btn_sdt);
        fstButton = findViewById(R.id.btn_fst);

        sdtTab = (TextView) findViewById(R.id.tv_sdt);
        fstTab = (TextView) findViewById(R.id.tv_fst);
        sdtIndicator = findViewById(R.id.view_sdt);
        fstIndicator = findViewById(R.id.view_fst);

        sdtButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        fstButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        // Starts on the fs tab, which begins loading fs.html and shows the spinner.
        selectTab(1);
    }

    /**
     * Index 0 selects the sd chart, and any other value selects fs. The orange indicator marks the
     * active tab. The asset page is loaded and the spinner shown only while that page's loaded
     * flag is still false.
     */
    private void selectTab(int tabIndex) {
        if (tabIndex == 0) {
            sdtWebView.setVisibility(View.VISIBLE);
            fstWebView.setVisibility(View.GONE);
            sdtTab.setSelected(true);
            fstTab.setSelected(false);
            sdtIndicator.setBackgroundResource(R.color.color_orange);
            fstIndicator.setBackgroundResource(R.color.transparent);
            if (!sdtLoaded) {
                ProgressDialog.showProgress(this, false);
                sdtWebView.loadUrl("file:///android_asset/charthtmls/sd.html");
                sdtWebView.setWebChromeClient(chromeClient); //设置webview 的视图监听
            }
        } else {
            sdtWebView.setVisibility(View.GONE);
            fstWebView.setVisibility(View.VISIBLE);
            sdtTab.setSelected(false);
            fstTab.setSelected(true);
            sdtIndicator.setBackgroundResource(R.color.transparent);
            fstIndicator.setBackgroundResource(R.color.color_orange);
            if (!fstLoaded) {
                ProgressDialog.showProgress(this, false);
                fstWebView.loadUrl("file:///android_asset/charthtmls/fs.html");
                fstWebView.setWebChromeClient(chromeClient); //设置webview 的视图监听
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared socket client while the screen is hidden, and onResume restarts it.
        NettyClient.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NettyClient.getInstance().resume();
    }

    /**
     * Fetches trading status for the product's commodity id. The result is cached in the
     * MarketTimes singleton rather than drawn here, and the spinner closes on either outcome.
     */
    private void loadTradingStatus() {
        ProgressDialog.showProgress(this);
        Integer commodityId = product.getCommodityId();
        new RequestBuilder<TradeInfo>()
                .url(ApiConfig.buildUrl("/market/info/get-trading-status-list"))
                .addParam("commodityId", commodityId)
                .type(new TypeToken<TradeInfo>() {
                }.getType())
                .listener(new com.android.volley.Response.Listener<TradeInfo>() {
                    @Override
                    public void onResponse(TradeInfo response) {
                        ProgressDialog.dismissProgress();
                        updateTradeStatus(response);
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ProgressDialog.dismissProgress();
                    }
                })
                .build()
                .send(getRequestTag());
    }

    /**
     * Only a code-200 response replaces the cache; otherwise the previously cached info stays in
     * use.
     */
    public void updateTradeStatus(TradeInfo info) {
        if (info.getCode() == 200) {
            MarketTimes.getInstance().setTradeInfo(info);
        }
    }


    /**
     * Status 1 is treated as trading, so the countdown to the real close time is shown. Any other
     * status shows the current trading window's open and close as HH:mm.
     */
    private void refreshMarketTimes() {
        TradeInfo tradeInfo = MarketTimes.getInstance().getTradeInfo();
        if (tradeInfo != null) {
            if (tradeInfo.getData().getStatus() != 1) {
                showNextTradeTime(tradeInfo);
            } else {
                showCountdown(tradeInfo);
            }
        }
    }

    private void showNextTradeTime(TradeInfo info) {
        ((TextView) findViewById(R.id.tv_market_information)).setText(TextUtil.getFormattedString(this, R.string.the_next_deal_time_is
                , DateUtil.format(info.getData().getCurrentTradingTimeStamp().getOpenTime(), "HH:mm")
                , DateUtil.format(info.getData().getCurrentTradingTimeStamp().getRealCloseTime(), "HH:mm")
        ));
    }

    private void showCountdown(TradeInfo info) {
        Long realCloseTime = info.getData().getCurrentTradingTimeStamp().getRealCloseTime();
        showDeadline(realCloseTime);
    }

    private void showDeadline(Long realCloseTime) {
        ((TextView) findViewById(R.id.tv_market_information)).setText(TextUtil.getFormattedString(this, R.string.the_deadline_to
                , DateUtil.formatTime(realCloseTime)));
    }

    /**
     * Fund type 0 labels profit in the product's currency unit and any other type in points. Trade
     * type 0 is shown as long and anything else as short. The stop loss is shown with a leading
     * minus because it is stored as a positive amount; the stop check compares against its
     * negation.
     */
    private void fillHoldingInfo() {
        if (futuresModel != null && product != null) {
            TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
            TextView positionProfitTxt = (TextView) findViewById(R.id.tv_position_profit_txt);
            TextView tradeDirection = (TextView) findViewById(R.id.tv_trade_direction);
            TextView tradeQuantity = (TextView) findViewById(R.id.tv_trade_quantity);
            TextView purchasePriceTxt = (TextView) findViewById(R.id.tv_purchase_price);
            TextView dealDateTxt = (TextView) findViewById(R.id.tv_trade_deal_date);
            TextView stopLossTxt = (TextView) findViewById(R.id.tv_trigger_stop_loss);
            TextView stopGainTxt = (TextView) findViewById(R.id.tv_trigger_stop_gain);
            titleBar.setTitle(product.getCommodityName() + product.getInstrumentID());
            if (futuresModel.getFundType() == 0) {
                positionProfitTxt.setText(TextUtil.getFormattedString(this, R.string.position_profit_unit, product.getCurrencyUnit()));
            } else {
                positionProfitTxt.setText(TextUtil.getFormattedString(this, R.string.position_profit_unit, "积分"));
            }
            tradeDirection.setText(futuresModel.getTradeType() == 0 ? R.string.buy_long_position : R.string.buy_short_position);
            tradeQuantity.setText(futuresModel.getCount() + "手");
            purchasePriceTxt.setText(FinancialUtil.formatPrice(futuresModel.getBuyPrice(), product));
            dealDateTxt.setText(DateUtil.formatDateTime(futuresModel.getBuyDateTime()));
            stopLossTxt.setText("-" + FinancialUtil.formatAmount(futuresModel.getStopLoss()));
            stopGainTxt.setText(FinancialUtil.formatAmount(futuresModel.getStopProfit()));
        }
    }

    /**
     * A long (type 0) would close at the bid, so profit = bid - buyPrice. A short closes at the
     * ask, so profit = buyPrice - ask. Either is scaled by the product multiple. For example, a
     * long bought at 300.0 with bid 302.5 and multiple 10 gives +25; a short with ask 302.5 gives
     * -25, shown as "-" and 25.
     */
    private void updateProfitDisplay() {
        if (quotaData != null && futuresModel != null && product != null) {
            TextView profitStatusTxt = (TextView) findViewById(R.id.tv_profit_status);
            TextView profitTxt = (TextView) findViewById(R.id.tv_profit_text);
            TextView priceChangeTxt = (TextView) findViewById(R.id.tv_price_change);
            TextView closeBtn = (TextView) findViewById(R.id.btn_close_position);
            TextView buyVolumeTxt = (TextView) findViewById(R.id.tv_buy_volume);
            TextView saleVolumeTxt = (TextView) findViewById(R.id.tv_sale_volume);
            View buyVolumeBar = findViewById(R.id.v_buy_volume);
            View saleVolumeBar = findViewById(R.id.v_sale_volume);

            BigDecimal profit;
            if (futuresModel.getTradeType() == 0) {
                priceChangeTxt.setText(FinancialUtil.formatPrice(futuresModel.getBuyPrice(), product) + "→"
                        + FinancialUtil.formatPrice(quotaData.getBidPrice1(), product));
                profit = BigDecimalUtil.subtract(quotaData.getBidPrice1(), futuresModel.getBuyPrice());
            } else {
                priceChangeTxt.setText(FinancialUtil.formatPrice(futuresModel.getBuyPrice(), product) + "→"
                        + FinancialUtil.formatPrice(quotaData.getAskPrice1(), product));
                profit = BigDecimalUtil.subtract(futuresModel.getBuyPrice(), quotaData.getAskPrice1());
            }

            profit = profit.multiply(new BigDecimal(product.getMultiple()));

            // Zero profit falls into the gain branch and is shown with "+" and the gain colours.
            if (profit.doubleValue() < 0) {
                profitStatusTxt.setText("-");
                closeBtn.setBackgroundResource(R.drawable.button_buy_short);
                profitStatusTxt.setTextColor(getResources().getColor(R.color.gold_short_lime));
                profitTxt.setTextColor(getResources().getColor(R.color.gold_short_lime));
            } else {
                profitStatusTxt.setText("+");
                closeBtn.setBackgroundResource(R.drawable.button_buy_long);
                profitStatusTxt.setTextColor(getResources().getColor(R.color.gold_long_pink));
                profitTxt.setTextColor(getResources().getColor(R.color.gold_long_pink));
            }
            String formattedProfit = FinancialUtil.formatAmount(profit.abs());
            // For instrument code "CN" the amount is formatted with the product's price formatting
            // instead of the amount formatting.
            if (product.getInstrumentCode().equals("CN")) {
                formattedProfit = FinancialUtil.formatPrice(profit.abs().doubleValue(), product);
                Log.d("TEST", "profitTxt: " + formattedProfit);
            }
            profitTxt.setText(formattedProfit);

            // Sent to the fs page on every quote, whichever tab is visible.
            fstWebView.loadUrl("javascript:setRedChange('" + quotaData.getLastPrice() + "')");
            // With stopLoss 200, a profit of -200 or lower starts the stop-loss check. With
            // stopProfit 500, a profit of 500 or higher starts the take-profit check. Crossing a
            // level only queries the server; the dialog depends on the returned status.
            if (profit.compareTo(new BigDecimal(-futuresModel.getStopLoss())) <= 0) {
                requestOrderStatus(true);
            } else if (profit.compareTo(new BigDecimal(futuresModel.getStopProfit())) >= 0) {
                requestOrderStatus(false);
            }

            buyVolumeTxt.setText(String.valueOf(quotaData.getBidVolume1()));
            saleVolumeTxt.setText(String.valueOf(quotaData.getAskVolume1()));

            // Both bars share the same total, bid volume plus ask volume, so their widths add up
            // to about 50 dp.
            int buyWidth = calcBarWidth(quotaData.getBidVolume1(), quotaData.getBidVolume1() + quotaData.getAskVolume1());
            int saleWidth = calcBarWidth(quotaData.getAskVolume1(), quotaData.getBidVolume1() + quotaData.getAskVolume1());
            ViewGroup.LayoutParams buyParams = buyVolumeBar.getLayoutParams();
            buyParams.width = buyWidth;
            buyVolumeBar.setLayoutParams(buyParams);

            ViewGroup.LayoutParams saleParams = saleVolumeBar.getLayoutParams();
            saleParams.width = saleWidth;
            saleVolumeBar.setLayoutParams(saleParams);

        }
    }

    /**
     * Runs only when no query is pending, no stop dialog has been shown, and a user is logged in.
     * The one order id is sent wrapped as "[id]". Only the first returned status is checked. Any
     * status other than 6 does nothing, and a later quote may query again.
     */
    private void requestOrderStatus(final boolean stopLoss) {
        if (!orderStatusRequesting && !closeTriggered && UserSession.getInstance().isLoggedIn()) {
            orderStatusRequesting = true;
            new RequestBuilder<ListResponse<OrderStatus>>()
                    .url(ApiConfig.buildUrl("/order/futures/orderStatus"))
                    .addParam("fundType", futuresModel.getFundType())
                    .addParam("futuredOrderIdsStr", "[" + futuresModel.getId() + "]")
                    .addParam("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<ListResponse<OrderStatus>>() {
                    }.getType())
                    .listener(new com.android.volley.Response.Listener<ListResponse<OrderStatus>>() {
                        @Override
                        public void onResponse(ListResponse<OrderStatus> response) {
                            orderStatusRequesting = false;
                            if (response.hasData()) {
                                OrderStatus status = response.getData().get(0);
                                if (status.getStatus() == 6) {
                                    showStopDialog(stopLoss);
                                }
                            }

                        }
                    })
                    .errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            orderStatusRequesting = false;
                        }
                    })
                    .build().send(getRequestTag());
        }
    }

    /**
     * The flag is set before the dialog, so quotes arriving while it is open cannot start another
     * check. Its single button closes the screen.
     */
    private void showStopDialog(boolean stopLoss) {
        closeTriggered = true;
        showAlertDialog(stopLoss ? R.string.stop_loss_hint : R.string.stop_profit_hint,
                R.string.positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                }, false);
    }

    private void bindCloseButton() {
        findViewById(R.id.btn_close_position).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_position:
                sellPosition(true);
                break;
        }

    }

    /**
     * The close price is the ask for trade type 1 and the bid for any other type, matching the
     * profit calculation. The order id is sent as JSON: a list holding one SaleOrderId, keyed by
     * the fund type as text and holding this order's id. shouldCheckPrice is true on a first
     * attempt and false after the user accepts a price change. With no holding or quote, nothing
     * is sent.
     */
    private void sellPosition(final boolean shouldCheckPrice) {
        if (futuresModel != null && quotaData != null) {

            Double buyPrice = quotaData.getBidPrice1();
            if (futuresModel.getTradeType() == 1) {//卖出 , 平仓价格为 AskPrice1
                buyPrice = quotaData.getAskPrice1();
            }

            String symbol = futuresModel.getFundType() + "";
            FuturesModel.SaleOrderId saleOrderId = new FuturesModel.SaleOrderId(symbol);
            saleOrderId.addOrderId(futuresModel.getId() + "");

            List<FuturesModel.SaleOrderId> ids = new ArrayList<>();
            ids.add(saleOrderId);

            ProgressDialog.showProgress(this);
            new RequestBuilder<Response<Object>>()
                    .url(ApiConfig.buildUrl("/order/futures/sale"))
                    .addParam("token", UserSession.getInstance().getToken())
                    .addParam("orderId", new Gson().toJson(ids))
                    .addParam("userSalePrice", buyPrice)
                    .addParam("userSaleDate", DateUtil.getCurrentDateTime())
                    .addParam("version", "0.0.3")
                    .addParam("shouldCheckPrice", shouldCheckPrice)
                    .type(new TypeToken<Response<Object>>() {
                    }.getType())
                    .listener(new com.android.volley.Response.Listener<Response<Object>>() {
                        @Override
                        public void onResponse(Response<Object> response) {
                            com.miberio.magnifier.widget.dialog.ProgressDialog.dismissProgress();
                            handleSubmitResponse(response);
                        }
                    })
                    .errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            com.miberio.magnifier.widget.dialog.ProgressDialog.dismissProgress();
                            showSubmitFailedDialog();
                        }
                    })
                    .build().send(getRequestTag());
        }
    }

    /**
     * Giving up only closes the dialog. Retrying calls sellPosition(true) again, which reads the
     * close price from whatever quote is current.
     */
    private void showSubmitFailedDialog() {
        showAlertDialog(R.string.submit_failed, R.string.give_up, R.string.submit_again,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sellPosition(true);
                    }
                });
    }

    /**
     * Success or code 201 shows a success dialog that cannot be cancelled and whose button
     * finishes the screen. Code 44032 asks the user to confirm a price change. Any other code
     * shows the server message, and nothing at all when that message is empty.
     */
    private void handleSubmitResponse(Response<Object> response) {
        if (response.isSuccess() || response.getCode() == 201) {
            new MessageDialog.Builder(this)
                    .setIcon(R.drawable.ic_submit_success)
                    .setTitle(R.string.submit_success)
                    .setCancelable(false)
                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create().show();
        } else if (response.getCode() == 44032) {
            showFluctuationDialog(response);
        } else if (!TextUtils.isEmpty(response.getMsg())) {
            new MessageDialog.Builder(this)
                    .setMessage(response.getMsg())
                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * The label is followed by the cash part and then the score part. A part that is null adds
     * nothing, and a positive part gets four spaces and "+" in front. For example, cash 12.5 with
     * no score becomes label + "    +" + the formatted 12.5.
     */
    private void setProfitText(TextView textView, GoldHoldingFragment.OrderProfit profit, String profitUnitDescription) {
        String pointProfit = "";
        String valueProfit = "";
        if (profit.getCashLossProfit() != null) {
            pointProfit = FinancialUtil.formatAmount(profit.getCashLossProfit());
            if (profit.getCashLossProfit() > 0) {
                pointProfit = "    +" + pointProfit;
            }
        }
        if (profit.getScoreLossProfit() != null) {
            valueProfit = FinancialUtil.formatAmount(profit.getScoreLossProfit());
            if (profit.getScoreLossProfit() > 0) {
                valueProfit = "    +" + valueProfit;
            }
        }
        textView.setText(profitUnitDescription + pointProfit + valueProfit);

    }

    /**
     * The message is split on "|", escaped because split takes a regex. For "A|B", A becomes the
     * message and B labels the profit line parsed from the response data. With a single part, only
     * the message is set and the first line stays as inflated. Continuing resubmits with the price
     * check off.
     */
    private void showFluctuationDialog(final Response<Object> response) {
        String[] texts = response.getMsg().split("\\|");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view_qutation_fluctuation, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView firstLine = (TextView) view.findViewById(R.id.first_line);
        if (texts.length == 1) {
            message.setText(texts[0]);
        } else if (texts.length > 1) {
            message.setText(texts[0]);

            Type type = new TypeToken<GoldHoldingFragment.OrderProfit>() {
            }.getType();
            GoldHoldingFragment.OrderProfit profit = new Gson().fromJson(response.getData().toString(), type);
            setProfitText(firstLine, profit, texts[1]);
        }

        new MessageDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.close_position_continuously, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sellPosition(false);
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Skipped while the sd tab is hidden. Gson turns the raw message into a quoted, escaped
     * JavaScript string literal, so refurbish receives the JSON text as one string argument.
     */
    private void refreshSdtChart(String message) {
        if (sdtWebView != null && sdtWebView.getVisibility() == View.VISIBLE) {
            sdtWebView.loadUrl("javascript:refurbish(" + new Gson().toJson(message) + ")");
        }
    }

}
