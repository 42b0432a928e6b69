/*
 * Hosts a trading screen as two ViewPager pages: page 0 places orders and page 1 shows positions.
 * onCreate reads the product and the hasPosition flag, builds the pages and registers a Netty
 * handler. That handler keeps only quotes for this product and forwards them to both pages. A
 * one-second schedule and the trade-status fetch both call onScheduleEnd. The holding page reports
 * funds, profit and sell-out through the Callback methods, and this class relays them to page 0.
 * Every relay goes through getPageFragment and an instanceof check, so pages that are not yet
 * added, or are of another type, are skipped.
 */
package com.talrivex.magnifier.activity.futures;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.widget.TitleBar;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.features.GoldBuyFragment;
import com.talrivex.magnifier.fragment.features.GoldHoldingFragment;
import com.talrivex.magnifier.model.gson.TradeInfo;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.presenter.TradeStatusFetcher;
import com.miberio.magnifier.utils.MarketTimes;
import com.miberio.magnifier.dto.DAccountInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 期货交易页：第 0 页下单（GoldBuyFragment），第 1 页持仓（GoldHoldingFragment）。
 * 行情由 NettyClient 推送后转给两页；每秒一次的定时任务调用 onScheduleEnd()。
 * 现货页 CommodityHoldingActivity 继承它，覆写 createFragments() 等。
 */
public class GoldHoldingActivity extends BaseActivity implements GoldHoldingFragment.Callback {

    /**
     * The same two keys are used by start() to write the extras and by onCreate() to read them
     * back.
     */
    public static final String EXTRA_PRODUCT = "product_product";
    public static final String EXTRA_HAS_POSITION = "hasHoldings";

    /**
     * product may be null if the extra is missing; the title, the quote filter,
     * isAvailableAccountActive, the quick-buy button and requestTradeStatus all guard against
     * that.
     */
    protected Product product;
    protected boolean hasPosition;

    private ViewPager mViewPager;
    private TextView[] mTabs;
    /**
     * Built once in onCreate. Index 0 is the order page and index 1 is the holding page, and every
     * relay method relies on that order.
     */
    private List<Fragment> mFragments;

    private final NettyHandler mNettyHandler = new NettyHandler() {
        @Override
        public void onReceiveSingleData(String data) {
            // A null parse result, a quote without an instrument ID, or a missing product drops
            // the message before any page sees it.
            FuturesQuotaData quotaData = new Gson().fromJson(data, FuturesQuotaData.class);
            if (quotaData == null || quotaData.getInstrumentID() == null || product == null
                    || !quotaData.getInstrumentID().toUpperCase().contains(product.getInstrumentCode().toUpperCase())) {
                return;
            }
            onQuotaReceived(data);
        }
    };

    private final Handler mScheduleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message this handler receives, whatever its what value, runs one onScheduleEnd
            // pass.
            onScheduleEnd();
        }
    };

    public static void start(Context context, Product product, boolean hasPosition) {
        Intent intent = new Intent(context, GoldHoldingActivity.class);
        intent.putExtra(EXTRA_PRODUCT, product);
        intent.putExtra(EXTRA_HAS_POSITION, hasPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the layout is set, because the title below needs the product.
        product = (Product) getIntent().getSerializableExtra(EXTRA_PRODUCT);
        hasPosition = getIntent().getBooleanExtra(EXTRA_HAS_POSITION, false);
        setContentView(R.layout.activity_gold_holding);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        if (product != null) {
            // The title joins the commodity name and the instrument ID with a single space.
            titleBar.setTitle(product.getCommodityName() + " " + product.getInstrumentID());
        }
        mTabs = new TextView[]{(TextView) findViewById(R.id.tab_gold_buy), (TextView) findViewById(R.id.tab_gold_holding)};
        for (int i = 0; i < mTabs.length; i++) {
            // A final copy of i is needed so each anonymous listener keeps its own tab index.
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        findViewById(R.id.btn_gold_holding_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomButtonClick();
            }
        });

        // The pages must exist before the quick-buy check below and before the pager is set up.
        mFragments = createFragments();
        // 快捷买入设置（QuickBuySettingActivity）：开启后下单页的买涨/买跌一键下单. Only GoldBuyFragment's own
        // buyFutures reads it; spot's subclass opens its own order screen.
        if (product != null && !mFragments.isEmpty() && mFragments.get(0).getClass() == GoldBuyFragment.class) {
            titleBar.setRightText("快捷买入", new TitleBar.ButtonsClickListener() {
                @Override
                public void onButtonClick(View view) {
                    openQuickBuySetting();
                }
            });
        }
        mViewPager = (ViewPager) findViewById(R.id.gold_holding_pager);
        // The offscreen limit equals the page count, so both pages stay created and relays can
        // reach the page that is not showing.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), mFragments));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        // The page-change listener fires only on a change, so the first tab's highlight is set
        // here.
        updateTabs(0);

        // The handler is added here and removed in onDestroy; the stream itself is paused in
        // onPause and resumed in onResume.
        NettyClient.getInstance().addHandler(mNettyHandler);
        requestTradeStatus();
        startScheduleJob(mScheduleHandler, 1000, 1000);
        if (hasPosition) {
            // onHoldingInit acts only if page 0 is already added at this moment; otherwise the
            // call has no effect.
            onHoldingInit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NettyClient.getInstance().resume();
        // The account list is refreshed on every resume while logged in, including a return from
        // the login screen.
        if (isLoggedIn()) {
            requestAccountInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NettyClient.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NettyClient.getInstance().removeHandler(mNettyHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 下单页（1652）提交后回到持仓页
        if (requestCode == 1652 && resultCode == RESULT_OK) {
            onOrderSubmitted();
        }
    }

    /**
     * The list order fixes the page indexes. selectTab bounds-checks against this list, while
     * updateTabs always walks the two tab views, so an override should keep two pages.
     */
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(GoldBuyFragment.newInstance(product));
        fragments.add(GoldHoldingFragment.newInstance(product));
        return fragments;
    }

    /**
     * Returns null for an index out of range, for a list not yet built, or for a fragment not yet
     * added. Callers' instanceof checks then fail, and the call is skipped.
     */
    public Fragment getPageFragment(int index) {
        if (mFragments == null || index < 0 || index >= mFragments.size()) {
            return null;
        }
        Fragment fragment = mFragments.get(index);
        return fragment.isAdded() ? fragment : null;
    }

    public void selectTab(int index) {
        if (mViewPager != null && index >= 0 && index < mFragments.size()) {
            // The jump is not animated. updateTabs is also called directly because selecting the
            // page already showing fires no onPageSelected.
            mViewPager.setCurrentItem(index, false);
            updateTabs(index);
        }
    }

    private void updateTabs(int selected) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == selected);
            // The selected tab is drawn in red (E5,3E,3E) and the others in grey (66,66,66).
            mTabs[i].setTextColor(i == selected ? Color.rgb(0xE5, 0x3E, 0x3E) : Color.rgb(0x66, 0x66, 0x66));
        }
    }

    /**
     * 推送的行情（原始 JSON）转给下单页与持仓页。
     */
    protected void onQuotaReceived(String data) {
        Fragment buy = getPageFragment(0);
        if (buy instanceof GoldBuyFragment) {
            ((GoldBuyFragment) buy).setFuturesQuotaData(data);
        }
        Fragment holding = getPageFragment(1);
        if (holding instanceof GoldHoldingFragment) {
            ((GoldHoldingFragment) holding).setFuturesQuotaData(data);
        }
    }

    /**
     * 定时任务每秒一次。
     */
    protected void onScheduleEnd() {
        Fragment buy = getPageFragment(0);
        if (buy instanceof GoldBuyFragment) {
            ((GoldBuyFragment) buy).onEndOfSchedule();
        }
        Fragment holding = getPageFragment(1);
        if (holding instanceof GoldHoldingFragment) {
            ((GoldHoldingFragment) holding).onEndOfSchedule();
        }
    }

    /**
     * Switches the order page to its holding view when the screen opens with a position.
     */
    protected void onHoldingInit() {
        Fragment buy = getPageFragment(0);
        if (buy instanceof GoldBuyFragment) {
            ((GoldBuyFragment) buy).showHoldingView();
        }
    }

    /**
     * Switches the order page back to its balance view; onPositionsSellOut calls it.
     */
    protected void onHoldingReset() {
        Fragment buy = getPageFragment(0);
        if (buy instanceof GoldBuyFragment) {
            ((GoldBuyFragment) buy).showBalanceView();
        }
    }

    public boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    public boolean isAvailableAccountActive() {
        // False when there is no product; otherwise UserSession decides whether this product can
        // be bought.
        return product != null && UserSession.getInstance().canBuyProduct(product);
    }

    public boolean isTradeReady() {
        return isLoggedIn() && isAvailableAccountActive();
    }

    public void requestLogin() {
        showLoginFirstDialog();
    }

    public void requestOpenAccount() {
        // The positive button closes the dialog and runs activateAccount; the negative button only
        // closes it.
        showAlertDialog(R.string.futures_account_not_active, R.string.futures_activate, R.string.negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activateAccount();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public void activateAccount() {
        Fragment buy = getPageFragment(0);
        if (buy instanceof GoldBuyFragment) {
            ((GoldBuyFragment) buy).performActivateAccountButtonClick();
        }
    }

    /**
     * 快捷买入设置页，带上下单页显示的交易截止时间。
     */
    protected void openQuickBuySetting() {
        // The gates run in order: log in first, then an active account, then open the settings
        // screen.
        if (!isLoggedIn()) {
            requestLogin();
        } else if (!isTradeReady()) {
            requestOpenAccount();
        } else {
            Fragment buy = getPageFragment(0);
            // The market text is read from the order page's view; if the page, its view or the
            // TextView is missing, an empty string is passed.
            View market = buy != null && buy.getView() != null ? buy.getView().findViewById(R.id.tv_market_information) : null;
            QuickBuySettingActivity.start(this, product, market instanceof TextView ? ((TextView) market).getText().toString() : "");
        }
    }

    protected void onBottomButtonClick() {
        // Uses the same login-then-account gate as quick buy before opening the order list.
        if (isLoggedIn()) {
            if (isTradeReady()) {
                OrderListActivity.start(this, product);
            } else {
                requestOpenAccount();
            }
        } else {
            requestLogin();
        }
    }

    /**
     * 下单成功：切到持仓页并刷新持仓。
     */
    public void onOrderSubmitted() {
        // The tab is switched first; the holding refresh then runs only if page 1 is added.
        selectTab(1);
        Fragment holding = getPageFragment(1);
        if (holding instanceof GoldHoldingFragment) {
            ((GoldHoldingFragment) holding).refreshPositionsPostBuyQuickly();
        }
    }

    public void openHolding() {
        selectTab(1);
        // Reloading goes through the holding page's lightCloseOut.
        refreshHolding();
    }

    public void refreshHolding() {
        Fragment holding = getPageFragment(1);
        if (holding instanceof GoldHoldingFragment) {
            ((GoldHoldingFragment) holding).lightCloseOut();
        }
    }

    /**
     * 交易时间（各页读 MarketTimes）。
     */
    private void requestTradeStatus() {
        // Without a product no fetch is made, and MarketTimes keeps whatever it already held.
        if (product == null) {
            return;
        }
        new TradeStatusFetcher(product.getCommodityId()).fetchStatus(new TradeStatusFetcher.TradeInfoListener() {
            @Override
            public void onStart(Request<TradeInfo> request) {
            }

            @Override
            public void onSuccess(TradeInfo tradeInfo) {
                // The shared MarketTimes is updated first. onScheduleEnd then runs at once so the
                // pages redraw without waiting for the next tick. A failed fetch leaves
                // MarketTimes as it was.
                MarketTimes.getInstance().setTradeInfo(tradeInfo);
                onScheduleEnd();
            }

            @Override
            public void onFailure(VolleyError error) {
            }
        });
    }

    /**
     * 刷新账户列表（现金/积分账户的激活状态），再刷新下单页的账户栏。
     */
    private void requestAccountInfo() {
        new RequestBuilder<ListResponse<DAccountInfo.DataBean>>().url(ApiConfig.buildUrl("/user/account/getAccountsInfo"))
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<DAccountInfo.DataBean>>() {
                }.getType())
                .listener(new com.android.volley.Response.Listener<ListResponse<DAccountInfo.DataBean>>() {
                    @Override
                    public void onResponse(ListResponse<DAccountInfo.DataBean> response) {
                        // Only a successful response with data replaces the session's account list
                        // and redraws the order page's header. Errors are ignored silently.
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            UserSession.getInstance().setAccountList(response.getData());
                            Fragment buy = getPageFragment(0);
                            if (buy instanceof GoldBuyFragment) {
                                ((GoldBuyFragment) buy).updateAccountHeader();
                            }
                        }
                    }
                }).errorListener(new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }).build().send(getRequestTag());
    }

    @Override
    public void onAvailableFundFetched(BigDecimal amount) {
        // The holding page reports the available fund, and this method forwards it to the order
        // page's balance.
        Fragment buy = getPageFragment(0);
        if (buy instanceof GoldBuyFragment) {
            ((GoldBuyFragment) buy).updateBalance(amount);
        }
    }

    @Override
    public void onProfitChanged(BigDecimal profit) {
        Fragment buy = getPageFragment(0);
        // The order page is first switched to its holding view, then given the new profit.
        if (buy instanceof GoldBuyFragment) {
            ((GoldBuyFragment) buy).showHoldingView();
            ((GoldBuyFragment) buy).updateProfitView(profit);
        }
    }

    @Override
    public void onPositionsSellOut() {
        // Once every position is sold, the order page returns to showing the balance.
        onHoldingReset();
    }

    private static class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        /**
         * The adapter shares the activity's fragment list, so page count and order are the same in
         * both.
         */
        PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
