package com.talrivex.magnifier.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.commodity.ClosePositionActivity;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.commodity.CommodityOrdersActivity;
import com.talrivex.magnifier.activity.commodity.CommodityPayActivity;
import com.talrivex.magnifier.activity.commodity.SetStopPriceActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.miberio.magnifier.widget.NumberEditText;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.CotsBook;
import com.talrivex.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * PENDING (moves to src/test/java when the commodity screens compile: they wait for the base
 * activity/fragment, futures' GoldHoldingActivity and NettyClient). One test per job J63-J67,
 * through the screens against the backend stand-in's trade server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommodityScreensTest {

    static final String WARE = "AG2512";

    private Backend backend;
    private CotsBook book;
    private CotsBook.Account account;
    private Product product;
    private FuturesQuotaData quota;

    @Before
    public void setUp() {
        backend = Backend.start(0);
        ApiConfig.domain = "127.0.0.1:" + backend.getPort();
        State state = backend.getState();
        State.User user = state.register("13800000003", "secret3");
        String token = state.login("13800000003", "secret3");
        UserSession.getInstance().updateUser(new Gson().fromJson("{\"nickStatus\":1,\"userInfo\":{\"tele\":\"13800000003\"},"
                + "\"tokenInfo\":{\"token\":\"" + token + "\",\"userSecret\":\"" + user.userSecret + "\"}}", LoginModel.class));
        UserSession.getInstance().releaseInstance();
        book = state.cots();
        book.setMoving(false);
        account = book.openAccount(user, "trade1");
        book.addCash(account, 100000);
        book.setPrice(WARE, 4000);
        CotsBook.Account logged = book.login(account.traderId, "trade1");
        CommodityUser commodityUser = new CommodityUser(account.traderId, logged.token, logged.httpToken, "trade1");
        commodityUser.setToken(logged.token, logged.httpToken);
        CommodityUser.setUser(user.userSecret, commodityUser);
        product = new Gson().fromJson("{\"symbol\":\"AG\",\"lastTradeDateOrContractMonth\":\"2512\","
                + "\"commodityName\":\"白银\",\"priceIncrement\":\"1\"}", Product.class);
        quota = new Gson().fromJson("{\"instrumentID\":\"AG2512\",\"lastPrice\":4000,\"preClosePrice\":3990,"
                + "\"askPrice1\":4001,\"bidPrice1\":4000}", FuturesQuotaData.class);
    }

    @After
    public void tearDown() {
        UserSession.getInstance().clearSession();
        backend.stop();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent bundleIntent(Class<?> screen, int orientation, int count) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product_product", product);
        bundle.putInt("ORIENTATION", orientation);
        bundle.putInt("COUNT", count);
        bundle.putSerializable("QUOTA_DATA", quota);
        return new Intent().setClassName("com.talrivex.magnifier", screen.getName()).putExtra("BUNDLE", bundle);
    }

    private void openLong(int lots) {
        book.entrust(account, "0", WARE, "B", 0, lots, 0, 0);
    }

    private static void type(View root, int id, String text) {
        NumberEditText input = (NumberEditText) root.findViewById(id);
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
    }

    @Test
    public void holdingScreenShowsThePosition() throws Exception {
        openLong(1);
        Intent intent = new Intent().setClassName("com.talrivex.magnifier", CommodityHoldingActivity.class.getName())
                .putExtra("product_product", product).putExtra(CommodityHoldingActivity.HAS_HOLDINGS, true);
        CommodityHoldingActivity activity = Robolectric.buildActivity(CommodityHoldingActivity.class, intent).setup().get();
        activity.selectTab(1);
        until(() -> {
            View head = activity.findViewById(R.id.layout_commodity_holding);
            return head != null && head.getVisibility() == View.VISIBLE;
        });
        assertEquals("持仓：1手", ((TextView) activity.findViewById(R.id.tv_holding_num)).getText().toString());
    }

    @Test
    public void payScreenOpensAtMarketAndRefusesALimitWithoutPrice() throws Exception {
        CommodityPayActivity activity = Robolectric.buildActivity(CommodityPayActivity.class, bundleIntent(CommodityPayActivity.class, 0, 0)).setup().get();
        idle(500);
        ((CheckBox) activity.findViewById(R.id.agree_protocol_cb)).setChecked(true);
        type(activity.findViewById(R.id.viewPager), R.id.zet_count, "1");
        activity.findViewById(R.id.confirm_bt).performClick();
        until(() -> book.position(account, WARE) != null);
        assertEquals(1, book.position(account, WARE).qty);

        activity.findViewById(R.id.widget_tab_switcher_right).performClick();
        idle(200);
        activity.findViewById(R.id.confirm_bt).performClick();
        idle(200);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closeScreenClosesThePositionAtMarket() throws Exception {
        openLong(2);
        ClosePositionActivity activity = Robolectric.buildActivity(ClosePositionActivity.class, bundleIntent(ClosePositionActivity.class, 0, 2)).setup().get();
        idle(500);
        type(activity.findViewById(R.id.viewPager), R.id.zet_count, "2");
        activity.findViewById(R.id.confirm_bt).performClick();
        until(() -> book.position(account, WARE) == null);
        assertEquals(2, book.deals(account, WARE).size());
    }

    @Test
    public void stopPriceScreenSetsAStopOrder() throws Exception {
        openLong(1);
        SetStopPriceActivity activity = Robolectric.buildActivity(SetStopPriceActivity.class, bundleIntent(SetStopPriceActivity.class, 0, 1)).setup().get();
        idle(500);
        ((CheckBox) activity.findViewById(R.id.cb_stop_loss)).setChecked(true);
        type(activity.getWindow().getDecorView(), R.id.zet_stop_profit, "4200");
        type(activity.getWindow().getDecorView(), R.id.zet_stop_loss, "3600");
        activity.findViewById(R.id.confirm_bt).performClick();
        until(() -> !book.orders(account, WARE, true, true).isEmpty());
        book.setPrice(WARE, 3600);
        assertNull(book.position(account, WARE));
    }

    @Test
    public void ordersScreenListsEntrustsAndRevokes() throws Exception {
        book.entrust(account, "1", WARE, "B", 3900, 1, 0, 0);
        Intent intent = new Intent().setClassName("com.talrivex.magnifier", CommodityOrdersActivity.class.getName())
                .putExtra("product_product", product).putExtra("position", 1);
        CommodityOrdersActivity activity = Robolectric.buildActivity(CommodityOrdersActivity.class, intent).setup().get();
        until(() -> activity.findViewById(R.id.btn_revoke) != null && activity.findViewById(R.id.btn_revoke).isShown());
        activity.findViewById(R.id.btn_revoke).performClick();
        until(() -> book.orders(account, WARE, false, true).isEmpty());
    }
}
