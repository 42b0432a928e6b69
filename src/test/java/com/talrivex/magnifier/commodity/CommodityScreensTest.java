/*
 * Exercises the spot-commodity screens under Robolectric against an in-process backend. The
 * CotsBook trade server holds cash, prices, orders and positions, and FuturesApi's quote server
 * pushes AG quotes over the NettyClient socket. setUp registers and logs in one user, stores the
 * session, then opens, funds and logs in a trade account and hands its tokens to CommodityUser, so
 * every screen starts with a usable account. Tests either seed the book directly and check what
 * the screens show, or drive the screens and then read the book to confirm that the order, stop or
 * close arrived. The helpers until and idle wait for asynchronous replies, and tearDown undoes the
 * static dialog, the socket and the session.
 */
package com.talrivex.magnifier.commodity;

import static com.talrivex.magnifier.BackendTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miberio.magnifier.widget.NumberEditText;
import com.miberio.magnifier.widget.dialog.FiveLevelDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.commodity.CommodityOrdersActivity;
import com.talrivex.magnifier.activity.commodity.CommodityPayActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.webviewjs.AppJs;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.CotsBook;
import com.talrivex.stub.backend.FuturesApi;
import com.talrivex.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

/**
 * One test per spot-commodity screen job, through the screens (and the screens they open) against the
 * backend stand-in's trade server and the futures quote stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommodityScreensTest {

    /**
     * The one contract every test trades. It matches the product's symbol and month and the
     * instrumentID of quota.
     */
    static final String WARE = "AG2512";

    private Backend backend;
    private State state;
    /**
     * The user's login token. assertCarriesTheTokens expects it as the cainiuToken query
     * parameter.
     */
    private String token;
    private CotsBook book;
    /**
     * The trade account funded in setUp. Its token and traderId must appear in the deposit and
     * exchange-information URLs.
     */
    private CotsBook.Account account;
    private Product product;
    /**
     * A fixed quote handed to CommodityPayActivity at start, separate from what the socket pushes
     * later.
     */
    private FuturesQuotaData quota;

    @Before
    public void setUp() {
        // Set before the backend starts. The long interval leaves ticks to the test's explicit
        // quote() calls.
        FuturesApi.tickMillis = 60000;
        backend = BackendTestSupport.start();
        state = backend.getState();
        State.User user = state.register("13800000003", "secret3");
        token = state.login("13800000003", "secret3");
        // The user is stored and the instance released, so the next getInstance reloads it, as
        // UserSessionTest shows. Screens then see a logged-in session holding this token and
        // secret.
        UserSession.getInstance().updateUser(new Gson().fromJson("{\"nickStatus\":1,\"userInfo\":{\"tele\":\"13800000003\"},"
                + "\"tokenInfo\":{\"token\":\"" + token + "\",\"userSecret\":\"" + user.userSecret + "\"}}", LoginModel.class));
        UserSession.getInstance().releaseInstance();
        book = state.cots();
        book.setMoving(false);
        account = book.openAccount(user, "trade1");
        book.addCash(account, 100000);
        // The book's price of 4000 equals the lastPrice in quota, so the pay screen's quote and
        // the book agree.
        book.setPrice(WARE, 4000);
        // Logging in yields the token pair that the app keeps. The pair goes into CommodityUser
        // both through the constructor and through setToken.
        CotsBook.Account logged = book.login(account.traderId, "trade1");
        CommodityUser commodityUser = new CommodityUser(account.traderId, logged.token, logged.httpToken, "trade1");
        commodityUser.setToken(logged.token, logged.httpToken);
        // CommodityUser is keyed by the user secret. The spot-product test clears the account with
        // that same key.
        CommodityUser.setUser(user.userSecret, commodityUser);
        // Built from JSON, like the app's own data, and passed to screens as the product_product
        // extra.
        product = new Gson().fromJson("{\"symbol\":\"AG\",\"lastTradeDateOrContractMonth\":\"2512\","
                + "\"commodityName\":\"白银\",\"priceIncrement\":\"1\",\"multiple\":\"1\",\"currencyRate\":\"1\"}", Product.class);
        quota = new Gson().fromJson("{\"instrumentID\":\"AG2512\",\"lastPrice\":4000,\"preClosePrice\":3990,"
                + "\"askPrice1\":4001,\"bidPrice1\":4000}", FuturesQuotaData.class);
    }

    @After
    public void tearDown() {
        // The loading dialog is static: left showing, the next test would dismiss it on a window of
        // this test's (reset) main looper, which fails with the sync-barrier error.
        ProgressDialog.dismissProgress();
        // Disconnects the socket that openHolding connected, so no quote from it reaches the next
        // test. The session is cleared and the backend stopped only after that.
        NettyClient.getInstance().disconnect();
        UserSession.getInstance().clearSession();
        backend.stop();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Blocks until done returns true. Used wherever a reply from the backend or the socket
        // arrives asynchronously.
        BackendTestSupport.await(done);
    }

    private static void idle(long millis) throws InterruptedException {
        // Its condition is never true, so it simply lets millis pass while pending work runs.
        BackendTestSupport.runUntil(millis, 0, () -> false);
    }

    private void openLong(int lots) {
        // Seeds a long directly in the book, bypassing the screens. Type 0 at price 0 fills at
        // once, as the holding test's 持仓：1手 shows. The orders test instead passes type 1 with
        // price 3900, which leaves a resting entrust.
        book.entrust(account, "0", WARE, "B", 0, lots, 0, 0);
    }

    private static void type(View root, int id, String text) {
        NumberEditText input = (NumberEditText) root.findViewById(id);
        // The field gets focus before setText and loses it afterwards, so whatever it does on
        // losing focus runs as it would after real typing.
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under root holds the text. */
    private static boolean shows(View root, String text) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole and only visible text can match.
        if (root == null || !root.isShown()) {
            return false;
        }
        // Uses contains, not equals, so a fragment such as 成交量：1 matches inside a longer label.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            // Searches depth first and stops at the first child subtree that matches.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The holding screen on its holding tab, its position shown, with quotes from the socket. */
    private CommodityHoldingActivity openHolding() throws Exception {
        // Connects and subscribes to AG before the screen is built, so later quote() ticks reach
        // it over the socket.
        NettyClient.getInstance().connect("127.0.0.1", FuturesApi.quoteServer(state).getPort());
        NettyClient.getInstance().subscribe("AG");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityHoldingActivity.class)
                .putExtra("product_product", product).putExtra(CommodityHoldingActivity.HAS_HOLDINGS, true);
        final CommodityHoldingActivity activity = Robolectric.buildActivity(CommodityHoldingActivity.class, intent).setup().get();
        // Tab 1 is the holding tab. The wait for layout_commodity_holding assumes the caller
        // seeded a position first with openLong; without an account the no-holding layout shows
        // instead.
        activity.selectTab(1);
        until(() -> activity.findViewById(R.id.layout_commodity_holding).isShown());
        return activity;
    }

    private void quote(double last) throws InterruptedException {
        // Sets AG's last price on the market and pushes exactly one tick. The 300 ms idle gives
        // the socket message time to reach the screen.
        FuturesApi.exchange(state).getMarket().setLast("AG", BigDecimal.valueOf(last));
        FuturesApi.quoteServer(state).tick();
        idle(300);
    }

    /** The page of a screen's pager, made current. */
    private Fragment page(FragmentActivity activity, int pager, int position) throws InterruptedException {
        ((android.support.v4.view.ViewPager) activity.findViewById(pager)).setCurrentItem(position);
        // setCurrentItem makes the pager create and attach the page. The fragment is then found by
        // the tag a FragmentPagerAdapter gives it: android:switcher:, the pager id, a colon, then
        // the position.
        idle(300);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
    }

    /** The title bar sits above the 市价/限价 tabs, and the selected tab's label is not the colour of its tab. */
    private static void assertTitleFirstAndSelectedTabReadable(Activity activity) {
        // The order is checked by top coordinate: the title bar must lay out above the tab
        // switcher.
        assertTrue(activity.findViewById(R.id.titleBar).getTop() < activity.findViewById(R.id.tab_switcher).getTop());
        TextView selected = (TextView) activity.findViewById(R.id.widget_tab_switcher_left);
        assertTrue(selected.isSelected());
        // The background is a state list, so getCurrent gives the drawable for the selected state.
        // Its colour must differ from the label's current text colour, or the selected label would
        // blend into its tab.
        assertNotEquals(((GradientDrawable) selected.getBackground().getCurrent()).getColor().getDefaultColor(),
                selected.getCurrentTextColor());
    }

    @Test
    public void holdingShowsThePositionWithProfitFollowingQuotes() throws Exception {
        openLong(1);
        final CommodityHoldingActivity activity = openHolding();
        assertFalse(activity.findViewById(R.id.widget_title_bar_right_text).isShown());  // spot orders never read quick buy
        // Waits for the count from the single lot that openLong seeded.
        until(() -> "持仓：1手".equals(text(activity, R.id.tv_holding_num)));
        // 闪电平仓 has an image, drawn apart when the code disables it
        ImageView lightning = activity.findViewById(R.id.iv_lightning_open);
        // Records the enabled colour, disables the image and expects a different colour. It is
        // re-enabled afterwards so the rest of the test sees the screen unchanged.
        int enabled = ((GradientDrawable) lightning.getDrawable().getCurrent()).getColor().getDefaultColor();
        lightning.setEnabled(false);
        assertNotEquals(enabled, ((GradientDrawable) lightning.getDrawable().getCurrent()).getColor().getDefaultColor());
        lightning.setEnabled(true);
        // The first tick, at the unchanged 4000, only fills tv_profit. The second, at 4100, must
        // change it, which shows that profit follows socket quotes.
        quote(4000);
        until(() -> !text(activity, R.id.tv_profit).isEmpty());
        final String first = text(activity, R.id.tv_profit);
        quote(4100);
        until(() -> !text(activity, R.id.tv_profit).equals(first));
    }

    @Test
    public void spotProductInTheProductListOpensTheSpotHoldingScreen() throws Exception {
        // MainActivity runs through its full lifecycle. Clicking tv_information brings up the
        // product list elv_product.
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shell.get();
        main.findViewById(R.id.tv_information).performClick();
        until(() -> main.findViewById(R.id.elv_product) != null && ((ExpandableListView) main.findViewById(R.id.elv_product)).getExpandableListAdapter() != null);
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_product);
        // Group 1 must exist and be expanded before its first child can be clicked. Its header is
        // built directly to read the title 现货.
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 1
                && list.isGroupExpanded(1));
        assertEquals("现货", text(list.getExpandableListAdapter().getGroupView(1, true, null, list), R.id.tv_group_title));
        // Converts child 0 of group 1 from a packed position to the flat list position that
        // performItemClick needs.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        // A one-element array, because the lambda cannot assign a local variable. Polling skips
        // intents without a component and keeps the first one that has a component.
        final Intent[] opened = new Intent[1];
        until(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();  // the permission request comes first
            if (started != null && started.getComponent() != null) {
                opened[0] = started;
            }
            return opened[0] != null;
        });
        assertEquals(CommodityHoldingActivity.class.getName(), opened[0].getComponent().getClassName());
        shell.pause().stop().destroy();  // its window must not take late quotes into the next test
        // without a trade account the holding tab shows only 暂无持仓: 闪电平仓 needs the account
        CommodityUser.clear(UserSession.getInstance().getUserSecret());
        ActivityController<CommodityHoldingActivity> screen = Robolectric.buildActivity(CommodityHoldingActivity.class, opened[0]).setup();
        CommodityHoldingActivity holding = screen.get();
        holding.selectTab(1);
        // Nothing arrives without an account, so a fixed idle replaces a wait on a condition.
        idle(500);
        assertTrue(holding.findViewById(R.id.layout_commodity_no_holding).isShown());
        assertFalse(holding.findViewById(R.id.iv_lightning_open).isShown());
        screen.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        // Searches the activity's whole window, including views inside pager pages.
        return text(activity.getWindow().getDecorView(), id);
    }

    private CommodityPayActivity openPay() throws Exception {
        // A bare Activity only hosts the start call. next returns the CommodityPayActivity started
        // from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommodityPayActivity.start(host, product, quota, true);
        CommodityPayActivity activity = next(host, CommodityPayActivity.class);
        idle(500);
        ((CheckBox) activity.findViewById(R.id.agree_protocol_cb)).setChecked(true);
        return activity;
    }

    /**
     * A fixed 360x640 dp screen gives the scroll check below a definite viewport.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void payOpensAtMarketAndAtALimitAndALimitWithoutPriceShowsTheMessage() throws Exception {
        CommodityPayActivity activity = openPay();
        assertTitleFirstAndSelectedTabReadable(activity);
        // The right tab is the limit tab, and page 1 of viewPager holds its inputs.
        activity.findViewById(R.id.widget_tab_switcher_right).performClick();
        View limit = page(activity, R.id.viewPager, 1).getView();
        type(limit, R.id.zet_count, "1");
        type(limit, R.id.zet_limit_price, "");
        activity.findViewById(R.id.confirm_bt).performClick();
        idle(200);
        assertEquals("请设置好限价再下单", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.widget_dialog_message));
        // The empty limit price is refused locally with that message, and the book holds no order.
        assertTrue(book.orders(account, WARE, false, false).isEmpty());

        // The message dialog is dismissed before the second confirm, so later dialog checks do not
        // find it.
        ShadowDialog.getLatestDialog().dismiss();
        type(limit, R.id.zet_limit_price, "3900");
        activity.findViewById(R.id.confirm_bt).performClick();
        // A limit of 3900 sits below the 4000 price. The order rests as one entrust, and no
        // position opens.
        until(() -> book.orders(account, WARE, false, true).size() == 1);
        assertNull(book.position(account, WARE));

        // Opens a fresh pay screen for the market order, on page 0.
        activity = openPay();
        View market = page(activity, R.id.viewPager, 0).getView();
        type(market, R.id.zet_count, "1");
        // 止损及其下的金额各栏可滚动到
        ((CheckBox) market.findViewById(R.id.cb_stop_profit)).setChecked(true);
        type(market, R.id.zet_stop_profit, "4200");
        View payAmount = market.findViewById(R.id.tv_pay_amount);
        // With immediate set to true, this asks the scrolling parent to bring tv_pay_amount into
        // view. getGlobalVisibleRect then returns true only if some of it is visible.
        payAmount.requestRectangleOnScreen(new Rect(0, 0, payAmount.getWidth(), payAmount.getHeight()), true);
        idle(100);
        assertTrue(payAmount.getGlobalVisibleRect(new Rect()));
        type(market, R.id.zet_stop_loss, "3600");
        activity.findViewById(R.id.confirm_bt).performClick();
        until(() -> book.position(account, WARE) != null);
        assertEquals(1, book.position(account, WARE).qty);
        // The stop loss typed as 3600 must reach the book as the downPrice of the stop order that
        // sits alongside the one-lot position.
        assertEquals(3600, book.orders(account, WARE, true, true).get(0).downPrice, 0);
    }

    /** 五档行情 on the order screen shows the five price levels in their dialog. */
    @Test
    public void fiveLevelQuotaShowsItsDialog() throws Exception {
        CommodityPayActivity activity = openPay();
        // Calls the click handler directly with a null view.
        activity.view5LeverQuota(null);
        until(() -> ShadowDialog.getLatestDialog() instanceof FiveLevelDialog && ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so the dialog is not left showing into tearDown.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void closeFromTheHoldingScreenClosesThePosition() throws Exception {
        // Two lots, so that typing 2 on the close screen closes the whole position.
        openLong(2);
        final CommodityHoldingActivity holding = openHolding();
        quote(4000);
        // Waits until risk_rate shows before pressing tv_unwind.
        until(() -> holding.findViewById(R.id.risk_rate).isShown());
        holding.findViewById(R.id.tv_unwind).performClick();
        Activity close = next(holding, com.talrivex.magnifier.activity.commodity.ClosePositionActivity.class);
        idle(500);
        assertTitleFirstAndSelectedTabReadable(close);
        // The count is typed into ClosePositionActivity's pager. After the close the book has no
        // position left and counts 2 deals.
        type(close.findViewById(R.id.viewPager), R.id.zet_count, "2");
        close.findViewById(R.id.confirm_bt).performClick();
        until(() -> book.position(account, WARE) == null);
        assertEquals(2, book.deals(account, WARE).size());
        // 无持仓时风险率一行随之隐藏
        holding.getPageFragment(1).onResume();
        until(() -> holding.findViewById(R.id.layout_commodity_no_holding).isShown());
        assertFalse(holding.findViewById(R.id.risk_rate).isShown() || holding.findViewById(R.id.total_assets).isShown());
        // 三项金额各有其名在旁
        String[] labels = {"保证金金额", "可用资金", "资产净值"};
        int[] amounts = {R.id.strike_through, R.id.enable_money, R.id.asset_net_value};
        // In each row the first child must be the label that matches the amount view, paired by
        // index across the two arrays.
        for (int i = 0; i < amounts.length; i++) {
            ViewGroup row = (ViewGroup) holding.findViewById(amounts[i]).getParent();
            assertEquals(labels[i], ((TextView) row.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void stopLossFromTheHoldingScreenClosesWhenHit() throws Exception {
        openLong(2);
        CommodityHoldingActivity holding = openHolding();
        quote(4000);
        holding.findViewById(R.id.tv_stop_loss_Profit).performClick();
        Activity stop = next(holding, com.talrivex.magnifier.activity.commodity.SetStopPriceActivity.class);
        idle(500);
        // The 2 comes from the two lots seeded by openLong.
        assertEquals("可设置2手", text(stop, R.id.tv_allow_buy_count));
        ((CheckBox) stop.findViewById(R.id.cb_stop_loss)).setChecked(true);
        // Profit 4200 and loss 3600 lie on either side of the 4000 quote.
        type(stop.getWindow().getDecorView(), R.id.zet_stop_profit, "4200");
        type(stop.getWindow().getDecorView(), R.id.zet_stop_loss, "3600");
        stop.findViewById(R.id.confirm_bt).performClick();
        until(() -> !book.orders(account, WARE, true, true).isEmpty());
        book.setPrice(WARE, 3600);
        // The position is checked at once, with no wait, so setPrice reaching the 3600 stop must
        // close it inside the book during that call.
        assertNull(book.position(account, WARE));
    }

    @Test
    public void ordersListDealsEntrustsAndStopsAndRevokeRemovesTheEntrust() throws Exception {
        openLong(1);
        // Seeds a stop (profit 4200, loss 3600) on the one lot and a resting buy at 3900, so each
        // of the three pages has a row.
        book.stop(account, WARE, 1, 4200, 3600);
        book.entrust(account, "1", WARE, "B", 3900, 1, 0, 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommodityOrdersActivity.start(host, product, 1);
        final CommodityOrdersActivity activity = next(host, CommodityOrdersActivity.class);
        // Page 1 lists entrusts. Its revoke button appears once the entrust loads, and clicking it
        // must leave the book with no resting order.
        final View entrusts = page(activity, R.id.viewpager, 1).getView();
        until(() -> entrusts.findViewById(R.id.btn_revoke) != null && entrusts.findViewById(R.id.btn_revoke).isShown());
        entrusts.findViewById(R.id.btn_revoke).performClick();
        until(() -> book.orders(account, WARE, false, true).isEmpty());

        final View deals = page(activity, R.id.viewpager, 0).getView();
        // Page 0 must show the filled lot as 成交量：1, and page 2 the stop through its loss price
        // 3600.
        until(() -> shows(deals, "成交量：1"));
        final View stops = page(activity, R.id.viewpager, 2).getView();
        until(() -> shows(stops, "3600"));
    }

    /**
     * Deposit page and exchange information: the deposit page loads with the user's and the trade
     * account's tokens; its bridge opens the exchange information page with them, and after log out
     * the register page instead.
     */
    @Test
    public void depositAndExchangeInfoPagesLoadWithTheTradeAccountsTokens() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.openMoneyIn(host);
        WebActivity deposit = next(host, WebActivity.class);
        // The deposit page carries the user's token and the trade account's token and traderId.
        assertCarriesTheTokens("/activity/moneyIn.html", loadedUrl(deposit));
        // The bridge is built on the deposit screen, so next finds the pages it starts from there.
        AppJs bridge = new AppJs(deposit);
        bridge.openCashCommodity();
        assertCarriesTheTokens("/activity/njsInfor.html", loadedUrl(next(deposit, WebActivity.class)));

        bridge.doCashCommodityLogout();
        bridge.openCashCommodity();
        assertTrue(loadedUrl(next(deposit, WebActivity.class)).contains("/activity/register.html"));
    }

    private void assertCarriesTheTokens(String page, String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        // The URL must begin with the full page URL followed by a question mark. The three
        // parameters are then read by name: cainiuToken is the user's login token, while token and
        // traderId belong to the trade account.
        assertTrue(url, url.startsWith(ApiConfig.buildUrl(page) + "?"));
        assertEquals(token, uri.getQueryParameter("cainiuToken"));
        assertEquals(account.token, uri.getQueryParameter("token"));
        assertEquals(account.traderId, uri.getQueryParameter("traderId"));
    }

    private static String loadedUrl(WebActivity page) {
        // The last URL passed to loadUrl on the screen's WebView, as Robolectric's shadow records
        // it. No page is actually fetched.
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
    }
}
