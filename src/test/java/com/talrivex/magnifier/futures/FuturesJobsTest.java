/*
 * Drives the futures screens under Robolectric against an in-process backend. Its FuturesExchange
 * holds orders and prices, and its quote server sends AU ticks over the NettyClient socket. setUp
 * registers a user with an opened cash account and 10000 deposited, stores the session, marks the
 * AU protocol agreed, subscribes the socket and waits for the first quote, so screens open with a
 * price. Tests either seed orders through exchange.buy and sell and check the screens, or drive
 * the screens and read the exchange to confirm an order. Ticks are slow, so awaitTicking adds
 * ticks while it waits, and tearDown undoes the static dialog, the socket and the session.
 */
package com.talrivex.magnifier.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingDetailActivity;
import com.talrivex.magnifier.activity.futures.GoldOrderDetailActivity;
import com.talrivex.magnifier.activity.futures.GoldPayActivity;
import com.talrivex.magnifier.activity.futures.OrderListActivity;
import com.talrivex.magnifier.activity.futures.QuickBuySettingActivity;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.features.GoldBuyFragment;
import com.talrivex.magnifier.fragment.features.GoldPayConfigFragment;
import com.talrivex.magnifier.fragment.features.OrderListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.gson.FuturesModel;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.futures.FuturesStatus;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.FuturesApi;
import com.talrivex.stub.backend.State;
import com.talrivex.stub.futures.FuturesExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

/**
 * The futures jobs through the app's screens against the backend and futures quote stand-ins:
 * the trading screen follows the socket's ticks, a long order from the order screen, one-tap quick
 * buy, closing a position from the holding page and from its detail, the closed order in the history and its detail,
 * activating the score account.
 */
@RunWith(RobolectricTestRunner.class)
public class FuturesJobsTest {

    private Backend backend;
    private State.User user;
    /**
     * The market and order book behind the quote server. Tests set prices here and seed or read
     * orders here.
     */
    private FuturesExchange exchange;
    /**
     * The AU1812 product as the screens receive it, with lobbyType 1.
     * orderOverTheScoreShowsTheMessage copies it with lobbyType 2.
     */
    private Product product;

    @Before
    public void setUp() {
        // Set before the backend starts, so that ticks come from explicit tick calls.
        FuturesApi.tickMillis = 60000;
        backend = BackendTestSupport.start();
        State state = backend.getState();
        user = state.register("13800000003", "secret3");
        String token = state.login("13800000003", "secret3");
        user.cashAccountOpened = true;
        // The account is flagged open and funded with 10000 before any screen opens.
        // longOrderFromOrderScreen expects exactly this amount as the available funds.
        state.deposit(user, new BigDecimal("10000"));
        UserSession.getInstance().updateUser(new Gson().fromJson("{\"nickStatus\":1,\"userInfo\":{\"tele\":\"13800000003\"},"
                + "\"tokenInfo\":{\"token\":\"" + token + "\",\"userSecret\":\"" + user.userSecret + "\"}}", LoginModel.class));
        UserSession.getInstance().releaseInstance();
        // Marked agreed for this user and the symbol AU before any screen reads it.
        AppPrefs.getInstance().setProtocolAgreed(user.userSecret, "AU");
        exchange = FuturesApi.exchange(state);
        // priceIncrement 0.05 and multiple 1000 are what FinancialUtil.formatPrice receives with
        // the product in tradingScreenFollowsSocketTicks.
        product = new Gson().fromJson("{\"contractId\":1,\"commodityId\":1,\"commodityName\":\"沪金\",\"symbol\":\"AU\","
                + "\"lastTradeDateOrContractMonth\":\"1812\",\"priceIncrement\":\"0.05\",\"multiple\":\"1000\","
                + "\"currency\":\"CNY\",\"currencyRate\":\"1\",\"lobbyType\":1,\"tradingStatus\":1,\"sizeIncrement\":1}",
                Product.class);
        NettyClient.getInstance().connect("127.0.0.1", FuturesApi.quoteServer(state).getPort());
        NettyClient.getInstance().subscribe("AU");
        // The subscription's first quote is let through before any screen is built.
        final java.util.concurrent.atomic.AtomicBoolean first = new java.util.concurrent.atomic.AtomicBoolean();
        // A temporary handler that only flags the first single-data message. It is removed once
        // that message is seen, so it does not outlive setUp.
        NettyHandler handler = new NettyHandler() {
            @Override
            public void onReceiveSingleData(String data) {
                first.set(true);
            }
        };
        NettyClient.getInstance().addHandler(handler);
        try {
            // await throws a checked Exception, which setUp does not declare, so any failure is
            // rethrown as an AssertionError.
            await(first::get);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        NettyClient.getInstance().removeHandler(handler);
    }

    @After
    public void tearDown() {
        com.miberio.magnifier.widget.dialog.ProgressDialog.dismissProgress(); // static: left showing, it breaks the next test (sync barrier)
        NettyClient.getInstance().disconnect();
        UserSession.getInstance().clearSession();
        backend.stop();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        BackendTestSupport.await(condition);
    }

    /**
     * Holds the most recent trading screen; each openTradingScreen call builds a new instance and
     * replaces it.
     */
    protected GoldHoldingActivity last;
    private GoldHoldingActivity openTradingScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoldHoldingActivity.class);
        intent.putExtra("product_product", product);
        return last = Robolectric.buildActivity(GoldHoldingActivity.class, intent).setup().get();
    }

    /** Waits for the condition while the quote server ticks twice a second: a tick sent before the screen's socket subscribed reached no one. */
    private void awaitTicking(BooleanSupplier condition) throws Exception {
        // The counter is an array so the lambda can change it. Every 50th failed poll pushes one
        // extra tick.
        final int[] polls = {0};
        await(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (++polls[0] % 50 == 0) {
                FuturesApi.quoteServer(backend.getState()).tick();
            }
            return false;
        });
    }

    /** The screen's holding page, once its position's close button is enabled (that needs a quote). */
    private ListView holdingList(GoldHoldingActivity activity) throws Exception {
        // Tab 1 is the holding page. Its list is found in the fragment's view by
        // android.R.id.list.
        activity.selectTab(1);
        final ListView list = (ListView) activity.getPageFragment(1).getView().findViewById(android.R.id.list);
        awaitTicking(() -> {
            // populateItems makes the shadow list create its rows so findViewById can reach the
            // close button. It runs on every poll because the rows change as quotes arrive.
            shadowOf(list).populateItems();
            View close = list.findViewById(R.id.btn_holding_close);
            return close != null && close.isEnabled();
        });
        return list;
    }

    private FuturesExchange.Order placeLong() throws Exception {
        // Buys one lot of AU1812 from the cash fund directly on the exchange. The first order
        // returned for FUND_CASH is taken, so callers rely on it being the only one.
        exchange.buy(user, 1, 0, 1, "AU1812", 1000, java.util.Collections.<String>emptyList());
        return exchange.orders(user, FuturesExchange.FUND_CASH, 0, false).get(0);
    }

    @Test
    public void tradingScreenFollowsSocketTicks() throws Exception {
        final GoldHoldingActivity activity = openTradingScreen();
        // The price is set and ticked after the screen is built. awaitTicking repeats the tick in
        // case this one went out before the screen subscribed.
        exchange.getMarket().setLast("AU", new BigDecimal("300.00"));
        FuturesApi.quoteServer(backend.getState()).tick();
        awaitTicking(() -> {
            TextView last = (TextView) activity.findViewById(R.id.tv_last_price);
            // The expected text is formatted from the market's own last price and the product, so
            // the comparison is between display strings.
            return last != null && last.getText().toString()
                    .equals(FinancialUtil.formatPrice(exchange.getMarket().last("AU").doubleValue(), product));
        });
        // the unread trade rule's "?" blinks
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.iv_trade_rule_question).getBackground()).isRunning());
    }

    /** The long order screen for the product, its stop loss chosen (first order). */
    private Activity orderScreen(Product product) throws Exception {
        // Status 0 with code AU1812. The quote is copied from the exchange's current AU quote by a
        // Gson round trip.
        FuturesStatus status = new Gson().fromJson("{\"status\":0,\"code\":\"AU1812\"}", FuturesStatus.class);
        FuturesQuotaData quota = new Gson().fromJson(new Gson().toJson(exchange.getMarket().quote("AU")), FuturesQuotaData.class);
        Intent intent = GoldPayActivity.buildIntent(RuntimeEnvironment.getApplication(), GoldPayActivity.ORIENTATION_LONG,
                product, status, quota);
        final Activity activity = Robolectric.buildActivity(GoldPayActivity.class, intent).setup().get();
        // Runs the main looper's pending work so layout has finished before the positions are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.titleBar).getTop() < activity.findViewById(R.id.tv_trade_end_time).getTop());
        ((CheckBox) activity.findViewById(R.id.agree_protocol_cb)).setChecked(true);
        // Waits for confirm_bt to be enabled, then for a GoldPayConfigFragment with a current
        // trader, before the stop-loss button is used.
        await(() -> activity.findViewById(R.id.confirm_bt).isEnabled());
        // the stop-loss button reads 请选择 from the start; its choices come with the traders
        await(() -> ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof GoldPayConfigFragment && ((GoldPayConfigFragment) page).getCurGoldStockTrader() != null));
        // 首次下单：选择止损额度后确认
        activity.findViewById(R.id.bt_max_loss).performClick();
        // Lets the stop-loss dialog show before clickInDialog looks for 确定.
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog("确定");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void longOrderFromOrderScreen() throws Exception {
        openTradingScreen();
        // The trading screen opens first and the account list is awaited, so the session already
        // holds accounts when the order screen reads them.
        await(() -> UserSession.getInstance().getAccountList() != null);
        final Activity activity = orderScreen(product);
        // 新用户：窗口获得焦点时引导才盖在整屏上，点一下消失，再获得焦点也不再出现
        View guide = activity.findViewById(R.id.ly_beginners_guide_pay);
        assertEquals(View.GONE, guide.getVisibility());
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(((View) guide.getParent()).getHeight(), guide.getHeight());
        assertNotNull(((ImageView) guide.findViewById(R.id.iv_operation_tips)).getDrawable());
        guide.performClick();
        activity.onWindowFocusChanged(true);
        assertEquals(View.GONE, guide.getVisibility());
        // 下单页显示用户的可用资金（应用自己的资金查询）
        await(() -> ((TextView) activity.findViewById(R.id.tv_amt)).getText().toString().equals(FinancialUtil.formatAmount("10000.0")));
        activity.findViewById(R.id.confirm_bt).performClick();
        // The order must reach the exchange, and a result dialog must then show.
        await(() -> !exchange.orders(user, FuturesExchange.FUND_CASH, 1, false).isEmpty());
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void orderOverTheScoreShowsTheMessage() throws Exception {
        // Gives the user ACTIVATION_SCORE. The product copied with lobbyType 2 makes the order
        // screen buy against the score account.
        exchange.activateScore(user);
        // The replace only works if Gson writes exactly "lobbyType":1; any other spelling would
        // leave the copy unchanged.
        Product scoreProduct = new Gson().fromJson(new Gson().toJson(product).replace("\"lobbyType\":1", "\"lobbyType\":2"), Product.class);
        Activity activity = orderScreen(scoreProduct);
        activity.findViewById(R.id.rb_count_4).performClick();  // 10手：保证金超过激活所得积分
        activity.findViewById(R.id.confirm_bt).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message)).getText().toString()
                        .equals("您当前积分余额不足，无法买入"));
        // No score order was placed, and the score is still ACTIVATION_SCORE.
        assertTrue(exchange.orders(user, FuturesExchange.FUND_SCORE, 1, false).isEmpty());
        assertEquals(FuturesExchange.ACTIVATION_SCORE, user.score);
    }

    /** Clicks the text in a showing dialog once one holds it (a loading dialog may have come later). */
    private static void clickInDialog(String text) throws Exception {
        // Searches every dialog shown so far, not only the latest, and await repeats until one
        // click lands.
        await(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && clickText(dialog.getWindow().getDecorView(), text)));
    }

    private static boolean clickText(View v, String text) {
        // Only a clickable TextView with exactly this text is clicked. Its performClick result is
        // returned, which is true only when a click listener ran.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isClickable()) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void quickBuySettingThenOneTapBuy() throws Exception {
        // 下单页标题栏的快捷买入打开设置页
        final GoldHoldingActivity trading = openTradingScreen();
        // The title bar's right text starts QuickBuySettingActivity. Robolectric does not launch
        // started activities, so the intent is captured and the activity built from it.
        trading.findViewById(R.id.widget_title_bar_right_text).performClick();
        Intent settings = shadowOf(trading).getNextStartedActivity();
        assertEquals(QuickBuySettingActivity.class.getName(), settings.getComponent().getClassName());
        final QuickBuySettingActivity setting = Robolectric.buildActivity(QuickBuySettingActivity.class, settings).setup().get();
        // The settings screen embeds GoldPayConfigFragment as fg_pay_config. Its trader must load
        // before the stop-loss dialog is opened.
        final GoldPayConfigFragment config = (GoldPayConfigFragment) setting.getSupportFragmentManager().findFragmentById(R.id.fg_pay_config);
        await(() -> config.getCurGoldStockTrader() != null);
        assertTrue(setting.findViewById(R.id.title_bar).getTop() < setting.findViewById(R.id.tv_quick_buy_state).getTop());
        assertNotNull(((ImageView) setting.findViewById(R.id.iv_quick_buy_icon)).getDrawable());  // shown while quick buy is off
        // 新用户的引导盖在整屏上，点一下消失并记住
        View guide = setting.findViewById(R.id.ly_beginners_guide_quick);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(((View) guide.getParent()).getHeight(), guide.getHeight());
        assertNotNull(((ImageView) guide.findViewById(R.id.iv_operation_tips)).getDrawable());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // The dismissal is stored under the user secret and this activity's class name.
        assertTrue(AppPrefs.getInstance().isGuideShown(user.userSecret, QuickBuySettingActivity.class.getName()));
        setting.findViewById(R.id.bt_max_loss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog("确定");
        ((CheckBox) setting.findViewById(R.id.agree_protocol_cb)).setChecked(true);
        setting.findViewById(R.id.ll_confirm_button).performClick();
        // Confirming stores quick buy as enabled under the key 1, the user secret and the
        // product's instrument ID.
        assertTrue(AppPrefs.getInstance().isQuickBuyEnabled(1, user.userSecret, product.getInstrumentID()));

        // A fresh trading screen reads the stored setting. After a price arrives,
        // buyPosition(true) on the buy page must place the order directly, and the test checks
        // that it has tradeType 0.
        GoldHoldingActivity activity = openTradingScreen();
        final GoldBuyFragment buy = (GoldBuyFragment) activity.getPageFragment(0);
        awaitTicking(() -> ((TextView) activity.findViewById(R.id.tv_last_price)).getText().length() > 0);
        buy.buyPosition(true);
        await(() -> !exchange.orders(user, FuturesExchange.FUND_CASH, 1, false).isEmpty());
        assertEquals(0, exchange.orders(user, FuturesExchange.FUND_CASH, 1, false).get(0).tradeType);
        clickInDialog("确定");  // the order's query ends in 提交成功 (no late reply then reaches the next test)
    }

    @Test
    public void closePositionFromHoldingPage() throws Exception {
        // The exchange's own order object, so its status changes in place when the close lands and
        // can be polled.
        final FuturesExchange.Order order = placeLong();
        final ListView list = holdingList(openTradingScreen());
        list.findViewById(R.id.btn_holding_close).performClick();
        await(() -> order.status == FuturesExchange.STATUS_SOLD);
        // A non-null lossProfit shows the exchange settled the close.
        assertNotNull(order.lossProfit);
    }

    @Test
    public void positionDetailShowsItsFieldsAndClosesIt() throws Exception {
        final FuturesExchange.Order order = placeLong();
        final GoldHoldingActivity trading = openTradingScreen();
        final ListView list = holdingList(trading);
        // Data rows come after the header views, so the first position sits at index
        // getHeaderViewsCount.
        FuturesModel position = (FuturesModel) list.getItemAtPosition(list.getHeaderViewsCount());
        FuturesQuotaData quota = new Gson().fromJson(new Gson().toJson(exchange.getMarket().quote("AU")), FuturesQuotaData.class);
        GoldHoldingDetailActivity.launch(trading, position, quota, product);
        // launch only starts an intent from the trading screen. The intent is taken back from the
        // shadow and built, so the detail screen runs.
        Activity detail = Robolectric.buildActivity(GoldHoldingDetailActivity.class, shadowOf(trading).getNextStartedActivity()).setup().get();
        assertEquals("1手", ((TextView) detail.findViewById(R.id.tv_trade_quantity)).getText().toString());
        // 平仓在屏幕外时可滚动到
        View close = detail.findViewById(R.id.btn_close_position);
        // Asks the scrolling parent to bring the button into view before checking that it is
        // visible and clicking it.
        close.requestRectangleOnScreen(new Rect(0, 0, close.getWidth(), close.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(close.getGlobalVisibleRect(new Rect()));
        close.performClick();
        await(() -> order.status == FuturesExchange.STATUS_SOLD);
    }

    @Test
    public void closedOrderInHistoryAndDetail() throws Exception {
        FuturesExchange.Order order = placeLong();
        // Selling at once leaves a closed order for the history before the list opens.
        exchange.sell(user, order.id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        intent.putExtra("product_product", product);
        final OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        // Waits until the adapter holds more rows than its headers and footers, that is at least
        // one order row.
        await(() -> history(activity) != null && history(activity).getAdapter() != null
                && history(activity).getAdapter().getCount() > history(activity).getHeaderViewsCount() + history(activity).getFooterViewsCount());
        ListView list = history(activity);
        // Clicking the first data row must start GoldOrderDetailActivity.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoldOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    private static ListView history(OrderListActivity activity) {
        // Returns the ListView inside the first OrderListFragment that has a view. It returns null
        // until that fragment exists, which the callers' wait condition allows for.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OrderListFragment && fragment.getView() != null) {
                return ((PullToRefreshListView) fragment.getView()).getRefreshableView();
            }
        }
        return null;
    }

    @Test
    public void activateScoreAccountGrantsScore() throws Exception {
        GoldHoldingActivity activity = openTradingScreen();
        ((GoldBuyFragment) activity.getPageFragment(0)).activeScoreAccount();
        await(() -> user.scoreAccountOpened && ShadowDialog.getLatestDialog() != null);
        assertEquals(FuturesExchange.ACTIVATION_SCORE, user.score);
    }
}
