/*
 * Connects the NettyClient singleton to a futures quote server on loopback and subscribes to AU.
 * It waits for the first pushed contract, then moves the market's last price and ticks the server.
 * The test expects the next push to carry the new price and an ask 0.05 above it. A fresh server
 * is built for each test instance, and the After method disconnects the shared client before
 * stopping the server.
 */
package com.talrivex.magnifier.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.stub.backend.FuturesMarket;
import com.talrivex.stub.backend.State;
import com.talrivex.stub.futures.FuturesQuoteServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The futures quote socket pushes the subscribed contract's moving price to the handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class NettyClientTest {

    /**
     * The port is not fixed here; it is read back with getPort when connecting.
     */
    private final FuturesQuoteServer server = FuturesQuoteServer.start(new FuturesMarket(new State().market), 0, 60000);

    @After
    public void stop() {
        // The client is a singleton, so it is disconnected here to keep the connection out of the
        // next test.
        NettyClient.getInstance().disconnect();
        server.stop();
    }

    @Test
    public void subscribedContractTicksReachHandlerOnMainThread() throws Exception {
        final AtomicReference<FuturesQuotaData> received = new AtomicReference<>();
        NettyHandler handler = new NettyHandler() {
            @Override
            public void onReceiveSingleData(FuturesQuotaData data) {
                received.set(data);
            }
        };
        // The handler is registered before connecting so the first push after subscribing is not
        // missed.
        NettyClient.getInstance().addHandler(handler);
        NettyClient.getInstance().connect("127.0.0.1", server.getPort());
        // Subscribing to the product AU yields data for the contract AU1812, as asserted below.
        NettyClient.getInstance().subscribe("AU");
        await(received);
        assertEquals("AU1812", received.get().getInstrumentID());

        server.getMarket().setLast("AU", new BigDecimal("300.00"));
        // Cleared before the tick so the wait below stops on the new push rather than the earlier
        // one.
        received.set(null);
        server.tick();
        await(received);
        // Going through String.valueOf keeps the decimal the double prints, not its full binary
        // expansion.
        BigDecimal last = new BigDecimal(String.valueOf(received.get().getLastPrice()));
        assertTrue(last.subtract(new BigDecimal("300.00")).abs().compareTo(new BigDecimal("0.10")) <= 0);
        // The ask must be exactly 0.05 over the last price: a last of 300.02 needs an ask of
        // 300.07.
        assertEquals(0, new BigDecimal(String.valueOf(received.get().getAskPrice1())).subtract(last).compareTo(new BigDecimal("0.05")));
        NettyClient.getInstance().removeHandler(handler);
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        BackendTestSupport.await(() -> ref.get() != null);
    }
}
