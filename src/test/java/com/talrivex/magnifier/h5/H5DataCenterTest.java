/*
 * Checks that H5DataCenter answers a realtime quote, a daily K-line history and a block ranking
 * with one Message each on a main-looper Handler, and compares their contents with the quote
 * server's market table. Each test passes a lambda to await. await builds the Handler, lets the
 * lambda send the request with it, and runs the main looper until a message arrives. It then
 * returns a copy of that message. The server field is refreshed before every test so the
 * assertions read the table the answers came from.
 */
package com.talrivex.magnifier.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miberio.magnifier.utils.BigDecimalUtil;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.stub.quote.QuoteMarket;
import com.talrivex.stub.quote.QuoteServer;
import com.wellebex.quote.model.KlineData;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H5DataCenter against the quote server stand-in on loopback; answers reach the caller's Handler. */
@RunWith(RobolectricTestRunner.class)
public class H5DataCenterTest {
    /**
     * Static but reassigned in the Before method, so each test compares against the market
     * returned by BackendTestSupport.quotes() for that run.
     */
    private static QuoteServer server;

    @Before
    public void pointSessionAtServer() throws Exception {
        server = BackendTestSupport.quotes(); // its table holds still, so the test can read what was answered
    }

    @Test
    public void realtimeAnswerArrivesAsTheDataCenterMessageTheScreensRead() throws Exception {
        // The key 招行 travels with the request and comes back through DataCenterMessage.getKey, as
        // checked two lines below.
        Message msg = await(handler -> H5DataCenter.getInstance().requestStock(new Stock("600036", "XSHG.ESA.M"), handler, "招行"));

        assertEquals(3001, msg.what);
        DataCenterMessage dcm = (DataCenterMessage) msg.obj;
        assertEquals("招行", dcm.getKey());
        StockRealtime realtime = dcm.getValue(null);
        QuoteMarket.Security quote = server.market().get("600036");
        assertEquals("招商银行", realtime.getName());
        // Prices are compared within half a thousandth, so small rounding in the decoded values
        // still passes.
        assertEquals(quote.price, realtime.getNewPrice(), 0.0005);
        assertEquals(quote.preClose, realtime.getPreClosePrice(), 0.0005);
        // The change is a fraction, not percent: price 10.5 over preClose 10.0 must read 0.05.
        assertEquals((quote.price - quote.preClose) / quote.preClose, realtime.getPriceChangePercent(), 1e-6);
        // the quote and details screens show the turnover in percent with setScale(2), no rounding mode
        assertEquals(quote.turnover() * 100, BigDecimalUtil.multiply(realtime.getTurnoverRatio(), 100.00).setScale(2).doubleValue(), 0.01);

        // An unknown code with no type and no key must still answer, with what set to -1; without
        // an answer await would give up after its 15000 limit and fail.
        Message unknown = await(handler -> H5DataCenter.getInstance().requestStock(new Stock("999999", null), handler, null));
        assertEquals(-1, unknown.what);
    }

    @Test
    public void klineRequestAnswersTheLatestDaysInDateOrder() throws Exception {
        // The 100 passed here is the day count asserted below.
        Message msg = await(handler -> H5DataCenter.getInstance().requestStockHistory(new Stock("600519", "XSHG.ESA.M"),
                0L, 0L, 6, 100, handler, null));

        assertEquals(6002, msg.what);
        ArrayList<KlineData> days = ((DataCenterMessage) msg.obj).getValue(null);
        assertEquals(100, days.size());
        // Strictly increasing dates, so this also rejects a repeated day.
        for (int i = 1; i < days.size(); i++) assertTrue(days.get(i - 1).date < days.get(i).date);
        KlineData today = days.get(days.size() - 1);
        // The newest bar is today's, and its close is the current price in the market table.
        assertEquals(server.market().today(), today.date);
        assertEquals(server.market().get("600519").price, today.close, 0.0005);
    }

    /** The hot-sector ranking carries each block's rising/falling counts, size and leading stock. */
    @Test
    public void blockRankingCarriesMemberCountsAndTheLeadingStock() throws Exception {
        // The 3 here is the number of blocks asserted below.
        Message msg = await(handler -> H5DataCenter.getInstance().requestByIndex(0, 3, handler, null));

        assertEquals(5001, msg.what);
        ArrayList<StockRealtime> blocks = ((DataCenterMessage) msg.obj).getValue(null);
        assertEquals(3, blocks.size());
        for (StockRealtime block : blocks) {
            // The first member of the list is expected as the block's leading stock, so this
            // relies on the order blockStocks returns.
            List<QuoteMarket.Security> members = server.market().blockStocks(block.getCode(), true);
            assertEquals(members.size(), block.TotalStocks);
            // Rising plus falling may fall short of the total, which leaves room for unchanged
            // members.
            assertTrue(block.RiseCount + block.FallCount <= block.TotalStocks);
            assertEquals(members.get(0).name, block.RiseLeadingStocks.get(0).getName());
        }
        // Only the ends are compared: the first block's change is at least the third's, so the
        // ranking runs from highest to lowest.
        assertTrue(blocks.get(0).getPriceChangePercent() >= blocks.get(2).getPriceChangePercent());
    }

    /**
     * Lets each test send its request with the Handler that await creates.
     */
    private interface Call {
        void send(Handler handler);
    }

    /**
     * Sends one request, waits for its answer on the main looper and returns that answer. It fails
     * if no message comes or if more than one comes.
     */
    private static Message await(Call call) throws InterruptedException {
        List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles the Message after handleMessage returns, so a copy is kept
                // instead of the original.
                received.add(Message.obtain(msg));
            }
        };
        call.send(handler);
        // Runs the main looper until a message has been received, within the 15000 limit.
        BackendTestSupport.runUntil(15000, 0, () -> !received.isEmpty());
        // Exactly one answer is allowed, so a second dispatch for the same request fails the test.
        assertEquals(1, received.size());
        assertNotNull(received.get(0));
        return received.get(0);
    }
}
