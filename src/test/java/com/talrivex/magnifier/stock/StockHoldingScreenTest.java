package com.talrivex.magnifier.stock;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrivex.magnifier.R;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.StockHoldingActivity;
import com.talrivex.magnifier.activity.StockSearchActivity;
import com.talrivex.magnifier.activity.StockSaleActivity;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.activity.trade.OrderPayActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.FinancingToBuyFragment;
import com.talrivex.magnifier.model.newmodel.StockStatus;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.network.http.HttpRequestRunnable;
import com.talrivex.magnifier.service.TimerService;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.State;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

/** The stock holdings screen, the financing lobby and the order screen of a logged-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StockHoldingScreenTest {

    private Backend backend;
    private State.User user;

    @Before
    public void login() {
        backend = BackendTestSupport.start();
        State state = backend.getState();
        user = state.register("13900000003", "secret3");
        state.addScore(user, 5000);
        String token = state.login("13900000003", "secret3");
        UserSession.getInstance().updateUser(new Gson().fromJson("{\"nickStatus\":1,\"userInfo\":{\"tele\":\"13900000003\"},"
                + "\"tokenInfo\":{\"token\":\"" + token + "\",\"userSecret\":\"" + user.userSecret + "\"}}", LoginModel.class));
        UserSession.getInstance().releaseInstance();
    }

    @After
    public void stop() {
        ProgressDialog.dismissProgress();  // its one dialog must not outlive this test's activities
        backend.stop();
    }

    /**
     * Without holdings the screen shows the empty-holdings part with the user's cash and score; on the
     * phone's screen its tabs are labelled and the 深证 row and 去买 can be reached.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void noHoldingsShowsAvailableFunds() throws Exception {
        ActivityController<StockHoldingActivity> screen = Robolectric.buildActivity(StockHoldingActivity.class).setup();
        StockHoldingActivity activity = screen.get();
        View noStocks = activity.findViewById(R.id.layout_no_stocks);
        TextView score = (TextView) noStocks.findViewById(R.id.tv_available_score);
        BackendTestSupport.await(() -> "5,000".equals(score.getText().toString()));
        assertEquals(View.VISIBLE, noStocks.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sv_my_stocks).getVisibility());
        assertEquals("持仓", ((TextView) activity.findViewById(R.id.widget_tab_switcher_left)).getText().toString());
        assertEquals("自选", ((TextView) activity.findViewById(R.id.widget_tab_switcher_right)).getText().toString());
        for (int id : new int[]{R.id.ll_sz_stock, R.id.tv_to_buy}) {
            View view = activity.findViewById(id);
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(view.getGlobalVisibleRect(new Rect()));
        }
        // 搜索 sits at the top, above the pager, with an image, and opens the stock search
        ImageView search = activity.findViewById(R.id.iv_search);
        int[] searchAt = new int[2];
        int[] pagerAt = new int[2];
        search.getLocationInWindow(searchAt);
        activity.findViewById(R.id.stock_viewpager).getLocationInWindow(pagerAt);
        assertNotNull(search.getDrawable());
        assertTrue(searchAt[1] + search.getHeight() <= pagerAt[1]);
        search.performClick();
        assertEquals(StockSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();  // stopping cancels its requests: no late reply reaches the next test
    }

    /** Financing lobby: 去买 returns to the main screen, which opens the financing lobby over its tabs; back closes it. */
    @Test
    public void goBuyOpensTheFinancingLobby() throws Exception {
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shell.get();
        Intent toHoldings = new Intent(main, StockHoldingActivity.class);
        main.startActivityForResult(toHoldings, 0);
        ActivityController<StockHoldingActivity> holdingsScreen = Robolectric.buildActivity(StockHoldingActivity.class).setup();
        StockHoldingActivity holdings = holdingsScreen.get();
        holdings.findViewById(R.id.tv_to_buy).performClick();
        shadowOf(main).receiveResult(toHoldings, shadowOf(holdings).getResultCode(), shadowOf(holdings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("融资买入", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FinancingToBuyFragment);
        main.onBackPressed();
        assertNull(main.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertFalse(main.isFinishing());
        holdingsScreen.pause().stop().destroy();  // stopping cancels its requests: no late reply reaches the next test
        shell.pause().stop().destroy();  // its window must not take late quotes into the next test
    }

    /** A points holding of 100 shares of 600000 at 2000 financing, bought on the given day ("yyyy-MM-dd HH:mm:ss") or now. */
    private void buyOnPoints(String buyDate) throws Exception {
        String order = "{\"stockCode\":\"600000\",\"userBuyCount\":100,\"traderId\":12" + (buyDate == null ? "" : ",\"userBuyDate\":\"" + buyDate + "\"") + "}";
        HttpRequestRunnable.post(ApiConfig.buildUrl("/order/order/buy"), List.of(
                new BasicNameValuePair("token", UserSession.getInstance().getToken()), new BasicNameValuePair("orderData", order)));
    }

    /**
     * Sell a stock (T+1): a holding bought on an earlier day sells at market from its sale screen, 已申报成功,
     * and its points come back; one bought today reads 下个交易日可卖 and cannot be sold.
     */
    @Test
    public void holdingFromAnEarlierDaySellsAndTodaysWaits() throws Exception {
        backend.getState().setStockMarket(BackendTestSupport.quotes().market());
        buyOnPoints(LocalDate.now().minusDays(1) + " 10:00:00");
        buyOnPoints(null);
        int score = user.score;
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();  // the app starts it
        BackendTestSupport.await(() -> TimerService.createMarketInfo().allowSell());
        ActivityController<StockHoldingActivity> holdingsScreen = Robolectric.buildActivity(StockHoldingActivity.class).setup();
        ViewGroup rows = holdingsScreen.get().findViewById(R.id.lv_orders);
        BackendTestSupport.await(() -> rows.getChildCount() == 2);

        Button sell = saleScreen(holdingsScreen.get(), rows.getChildAt(0)).findViewById(R.id.btn_sell);
        BackendTestSupport.await(() -> "市价卖出".equals(sell.getText().toString()) && sell.isEnabled());
        sell.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();  // 是否确认以市价卖出?
        BackendTestSupport.await(() -> "已申报成功".equals(BackendTestSupport.dialogMessage()));
        assertEquals(score + 1000, user.score);  // the margin back, at an unmoved price

        Button today = saleScreen(holdingsScreen.get(), rows.getChildAt(1)).findViewById(R.id.btn_sell);
        BackendTestSupport.await(() -> "下个交易日可卖".equals(today.getText().toString()));
        assertFalse(today.isEnabled());
        holdingsScreen.pause().stop().destroy();  // stopping cancels its requests: no late reply reaches the next test
        timer.destroy();
    }

    /** The sale screen a tap on the holding's row opens. */
    private static StockSaleActivity saleScreen(StockHoldingActivity holdings, View row) {
        row.performClick();
        return Robolectric.buildActivity(StockSaleActivity.class, shadowOf(holdings).getNextStartedActivity()).setup().get();
    }

    /** The order screen for 600000, on its points tab once the points traders have come. */
    private static OrderPayActivity pointsOrderScreen(double amount, int count) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StockStatus status = new Gson().fromJson("{\"stockCode\":\"600000\",\"stockName\":\"浦发银行\",\"typeCode\":\"XSHG.ESA.M\",\"status\":0}", StockStatus.class);
        OrderPayActivity.start(host, 0, status, amount, 7.0, count);
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.widget_tab_switcher_right).performClick();
        TextView earnest = pay.findViewById(R.id.earnest_funds_tv);
        BackendTestSupport.await(() -> earnest.getText().toString().endsWith("积分"));
        return pay;
    }

    /** Buy beyond the points: an order on points beyond the user's score says so. */
    @Test
    public void buyBeyondThePointsSaysSo() throws Exception {
        OrderPayActivity pay = pointsOrderScreen(200000, 20000);
        pay.findViewById(R.id.confirm_bt).performClick();
        BackendTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_title) != null
                && "您当前积分不足，无法买入".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_title)).getText().toString()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A buy on points takes what its order screen states: the cash fund and twice the trader's interest. */
    @Test
    public void buyOnPointsTakesWhatTheScreenStates() throws Exception {
        OrderPayActivity pay = pointsOrderScreen(2000, 100);
        TextView payAmount = pay.findViewById(R.id.pay_amount_tv);
        double stated = Double.parseDouble(payAmount.getText().toString().replaceAll("[^0-9.]", ""));
        pay.findViewById(R.id.confirm_bt).performClick();
        BackendTestSupport.await(() -> user.score < 5000);
        assertEquals(5000 - (int) Math.ceil(stated), user.score);
    }
}
