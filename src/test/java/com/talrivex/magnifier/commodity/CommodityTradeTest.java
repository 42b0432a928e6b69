package com.talrivex.magnifier.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.presenter.EntrustQuery;
import com.talrivex.magnifier.webviewjs.AppJs;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.CotsBook;
import com.talrivex.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The spot trade account (J62) and the trade server's fill rules as the app's EntrustQuery
 * meets them (J64-J67), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommodityTradeTest {

    static final String WARE = "AG2512";

    private Backend backend;
    private CotsBook book;
    private CotsBook.Account account;
    private String secret;

    @Before
    public void setUp() {
        backend = Backend.start(0);
        ApiConfig.domain = "127.0.0.1:" + backend.getPort();
        State state = backend.getState();
        State.User user = state.register("13800000002", "secret2");
        String token = state.login("13800000002", "secret2");
        secret = user.userSecret;
        UserSession.getInstance().updateUser(new Gson().fromJson("{\"nickStatus\":1,\"userInfo\":{\"tele\":\"13800000002\"},"
                + "\"tokenInfo\":{\"token\":\"" + token + "\",\"userSecret\":\"" + secret + "\"}}", LoginModel.class));
        UserSession.getInstance().releaseInstance();
        book = state.cots();
        book.setMoving(false);
        account = book.openAccount(user, "trade1");
        book.addCash(account, 100000);
        book.setPrice(WARE, 4000);
    }

    @After
    public void tearDown() {
        UserSession.getInstance().clearSession();
        backend.stop();
    }

    /** What the H5 log-in page hands the app (AppJs.postCashCommodityLogin). */
    private CommodityUser logIn() {
        CotsBook.Account logged = book.login(account.traderId, "trade1");
        CommodityUser user = new CommodityUser(account.traderId, logged.token, logged.httpToken, "trade1");
        user.setToken(logged.token, logged.httpToken);
        CommodityUser.setUser(secret, user);
        return user;
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply", result.get());
        return result.get();
    }

    /** Sends one entrust through the app's EntrustQuery; returns the reply or the failure. */
    private Object entrust(int type, String side, double price, int num, double up, double down) throws Exception {
        CommodityUser user = CommodityUser.getUser(secret);
        CommodityPayData data = new CommodityPayData(user.getToken());
        data.setTraderId(user.getTraderId());
        data.setWareId(WARE);
        data.setBuyOrSal(side);
        data.setPrice(price);
        data.setNum(num);
        data.setUpPrice(up);
        data.setDownPrice(down);
        final AtomicReference<Object> result = new AtomicReference<>();
        new EntrustQuery(data).queryEntrust(type, new EntrustQuery.EntrustListener() {
            @Override
            public void onStart2(Request request) {
            }

            @Override
            public void onSuccess2(Response<Wrapper<Entrust>> response) {
                result.set(response);
            }

            @Override
            public void onFailure2(VolleyError error) {
                result.set(error);
            }
        });
        return await(result);
    }

    @Test
    public void tradeAccountFromTheBridgeIsKeptAliveAndLogOutClearsIt() throws Exception {
        // The H5 log-in page has logged in and hands the app the account through its bridge.
        CotsBook.Account logged = book.login(account.traderId, "trade1");
        AppJs bridge = new AppJs(RuntimeEnvironment.getApplication());
        bridge.postCashCommodityLogin(account.traderId, logged.token, logged.httpToken, "trade1");
        String first = CommodityUser.getUser(secret).getToken();
        assertEquals(logged.token, first);

        // The next screen's keep-alive logs in again at once (the page's token has no age), and
        // the trade server takes only the new token.
        CommodityUser.update(20);
        long end = System.currentTimeMillis() + 10000;
        while (first.equals(CommodityUser.getUser(secret).getToken()) && System.currentTimeMillis() < end) {
            idle(20);
        }
        String renewed = CommodityUser.getUser(secret).getToken();
        assertNotEquals(first, renewed);
        assertNotNull(book.byToken(renewed, account.traderId));
        assertNull(book.byToken(first, account.traderId));

        // A token younger than 20 minutes is kept: nothing is sent.
        CommodityUser.update(20);
        idle(300);
        assertEquals(renewed, CommodityUser.getUser(secret).getToken());

        bridge.doCashCommodityLogout();
        assertTrue(CommodityUser.getUser(secret).isEmpty());
    }

    @Test
    public void marketFillsNowLimitWaitsForThePriceAndRevokeRemovesIt() throws Exception {
        logIn();
        Object market = entrust(EntrustQuery.MARKET_ENTRUST, "B", 4001, 1, 0, 0);
        assertTrue(market instanceof Response);
        CotsBook.Position position = book.position(account, WARE);
        assertEquals("B", position.side);
        assertEquals(1, position.qty);
        assertEquals(4001, position.price, 0.001); // bought at the ask

        Object limit = entrust(EntrustQuery.LIMIT_ENTRUST, "B", 3990, 2, 0, 0);
        String serial = ((Response<Wrapper<Entrust>>) limit).getData().getData().get(0).getSerialNo();
        assertEquals(1, book.orders(account, WARE, false, true).size());
        assertEquals(1, book.position(account, WARE).qty);

        book.setPrice(WARE, 3995); // ask 3996: not yet crossed
        assertEquals(1, book.position(account, WARE).qty);
        book.setPrice(WARE, 3989); // ask 3990: filled at the limit
        assertEquals(3, book.position(account, WARE).qty);
        assertTrue(book.orders(account, WARE, false, true).isEmpty());
        assertFalse(book.revoke(account, serial, null));

        Object away = entrust(EntrustQuery.LIMIT_ENTRUST, "S", 4100, 1, 0, 0);
        String awaySerial = ((Response<Wrapper<Entrust>>) away).getData().getData().get(0).getSerialNo();
        assertTrue(book.revoke(account, awaySerial, null));
        book.setPrice(WARE, 4200);
        assertEquals(3, book.position(account, WARE).qty);

        // A limit order with no price is refused.
        assertTrue(entrust(EntrustQuery.LIMIT_ENTRUST, "B", 0, 1, 0, 0) instanceof VolleyError);
    }

    @Test
    public void stopOrdersCloseThePositionWhenHit() throws Exception {
        logIn();
        // Opened with stop profit 4100 and stop loss 3950: the stop order rides on the position.
        entrust(EntrustQuery.MARKET_ENTRUST, "B", 4001, 2, 4100, 3950);
        assertEquals(1, book.orders(account, WARE, true, true).size());
        book.setPrice(WARE, 3960);
        assertEquals(2, book.position(account, WARE).qty);
        book.setPrice(WARE, 3950);
        assertNull(book.position(account, WARE));
        assertEquals("C", book.orders(account, WARE, true, false).get(0).state);

        // A short's stop loss is above the price.
        entrust(EntrustQuery.MARKET_ENTRUST, "S", 3950, 1, 0, 0);
        Object stop = entrust(EntrustQuery.BULLISH_BEARISH_ENTRUST, null, 0, 1, 3900, 3980);
        assertTrue(stop instanceof Response);
        book.setPrice(WARE, 3978); // ask 3979
        assertNotNull(book.position(account, WARE));
        book.setPrice(WARE, 3979); // ask 3980
        assertNull(book.position(account, WARE));
        assertEquals(4, book.deals(account, WARE).size());
    }
}
