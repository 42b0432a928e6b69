/*
 * Places futures orders through FuturesPayPresenter against a backend started for each test, for a
 * registered, logged-in user whose cash account is marked open. submit sends the pay listener and
 * the order-query listener into one shared holder, so the wait ends on the first outcome to
 * arrive. That outcome can be an order status reply, a query failure, a timeout or a pay failure.
 * The test first expects a refusal at a balance of 100, then deposits more and places a two-lot
 * order. It moves the price and checks that the app's profit formula matches the exchange's
 * settlement at those prices.
 */
package com.talrivex.magnifier.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.model.gson.FuturesModel;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.FuturesApi;
import com.talrivex.stub.backend.State;
import com.talrivex.stub.futures.FuturesExchange;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules a futures order through FuturesPayPresenter and OrderQueryPresenter rests on: an order
 * over the balance is refused with code 44007, and the app's floating profit
 * (FuturesModel.getGoldEarnings) equals what closing pays at the same prices.
 */
@RunWith(RobolectricTestRunner.class)
public class FuturesPayPresenterTest {

    private Backend backend;
    private State.User user;
    private String token;

    @Before
    public void start() {
        // Set before the backend starts, so the backend is built with this value.
        FuturesApi.tickMillis = 60000;
        backend = BackendTestSupport.start();
        user = backend.getState().register("13800000002", "secret2");
        token = backend.getState().login("13800000002", "secret2");
        // Marked open after registering so the order reaches the balance check.
        user.cashAccountOpened = true;
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Builds an AU1812 order at a buy price of 280.55 with a stop profit of 1000; only the lot
     * count varies.
     */
    private static FuturesPayOrderData order(int count) {
        FuturesPayOrderData data = new FuturesPayOrderData();
        data.setTraderId(1);
        data.setTradeType(0);
        data.setCount(count);
        data.setFuturesCode("AU1812");
        data.setStopProfit(1000);
        data.setRate(1);
        data.setUserBuyPrice(280.55);
        data.setUserBuyDate("2017-06-01 10:00:00");
        return data;
    }

    /** Submits and returns the order status reply, or the pay failure. */
    private Object submit(FuturesPayOrderData data) throws InterruptedException {
        // Shared by all four outcome hooks; the wait below returns whatever has been stored first.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        FuturesPayPresenter presenter = new FuturesPayPresenter(token, data);
        presenter.setOrderQueryListener(new OrderQueryPresenter.OrderQueryListener<OrderStatus>() {
            public void onOrderQueryStart(Request<Response<List<OrderStatus>>> request) {
            }

            public void onOrderQuerySuccess(Response<List<OrderStatus>> response) {
                outcome.set(response);
            }

            public void onOrderQueryFailure(VolleyError error) {
                outcome.set(error);
            }

            public void onOrderQueryTimeout() {
                // A timeout is recorded as the string "timeout" so it still ends the wait.
                outcome.set("timeout");
            }
        });
        presenter.submit(new FuturesPayPresenter.FuturesPayListener() {
            public void onPayStart(Request<Response<FuturesPayResponse>> request) {
            }

            // A pay success stores nothing, so the wait continues until the order query reports.
            public void onPaySuccess(Response<FuturesPayResponse> response) {
            }

            public void onPayFailure(VolleyError error) {
                outcome.set(error);
            }
        });
        BackendTestSupport.await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void orderRulesBalanceAndProfit() throws Exception {
        // A balance of 100 is not enough for one lot, so the order must be refused.
        backend.getState().deposit(user, new BigDecimal("100"));
        Object refused = submit(order(1));
        // The failure message prints the outcome, so an order status reply or the string "timeout"
        // shows what came instead.
        assertTrue(String.valueOf(refused), refused instanceof ResponseError);
        assertEquals(44007, ((ResponseError) refused).getCode().intValue());

        // The app's floating profit at the closing prices equals the settled profit.
        backend.getState().deposit(user, new BigDecimal("1900"));
        // The balance is now 2000, which must cover two lots.
        submit(order(2));
        FuturesExchange exchange = FuturesApi.exchange(backend.getState());
        // Takes the first cash order the exchange holds for this user, which is the one just
        // placed.
        FuturesExchange.Order placed = exchange.orders(user, FuturesExchange.FUND_CASH, 0, false).get(0);
        // A Gson round trip turns the exchange's position into the app's FuturesModel through the
        // same JSON fields.
        FuturesModel model = new Gson().fromJson(new Gson().toJson(placed.toPosition()), FuturesModel.class);
        // The price is moved before reading bid and ask, so the app's profit and the close below
        // use the same prices.
        exchange.getMarket().setLast("AU", new BigDecimal("281.00"));
        BigDecimal bid = exchange.getMarket().bid("AU");
        BigDecimal ask = exchange.getMarket().ask("AU");
        BigDecimal shown = model.getGoldEarnings(bid.doubleValue(), ask.doubleValue(), new BigDecimal("1000"));
        FuturesExchange.Order closed = exchange.sell(user, placed.id);
        // compareTo ignores scale, so 1.0 and 1.00 count as equal.
        assertEquals(0, shown.compareTo(closed.lossProfit));
        // Deposits total 2000, and the check expects 1980 of it plus the closing profit left after
        // the close.
        assertEquals(0, user.balance.compareTo(new BigDecimal("1980").add(closed.lossProfit)));
    }
}
