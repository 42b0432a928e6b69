package com.talrivex.magnifier.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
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

/**
 * The spot trade account handed over by the H5 log-in page, kept alive and logged out, against the
 * backend stand-in.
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
        backend = BackendTestSupport.start();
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

    private static void idle(long millis) {
        BackendTestSupport.runUntil(millis, 0, () -> false);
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
        BackendTestSupport.await(() -> !first.equals(CommodityUser.getUser(secret).getToken()));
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
}
