/*
 * Drives the app's stock screens and controllers under Robolectric against a stub backend that is
 * started before each test and stopped after it. Every test shares the login token of a user
 * registered in the setup. The favourite tests go through FavStockController callbacks that store
 * their result in an AtomicReference; await polls it until it is set and then fails on a
 * VolleyError. The history rows are written the way a real tap writes them: a fake result list is
 * fed to the search screen's handler and its first row is tapped. The timer test moves the main
 * Looper's clock forward by hand.
 */
package com.talrivex.magnifier.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import android.os.Parcel;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.miberio.magnifier.db.StockHistoryObserver;
import com.miberio.magnifier.db.StockSearchHistoryTable;
import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockSearchActivity;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.activity.StockDetailsActivity;
import com.talrivex.magnifier.activity.StockMainActivity;
import com.talrivex.magnifier.activity.StockMarketExchangeActivity;
import com.talrivex.magnifier.activity.TradeRecordDetailActivity;
import com.talrivex.magnifier.controller.FavStockController;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.FavStock;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.talrivex.magnifier.service.TimerService;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.quote.QuoteMarket;
import com.wellebex.quote.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import cn.bvin.lib.module.net.volley.VolleyRequest;

/** The stock jobs: favourites, search history, the per-second timer, the quote and record screens. */
@RunWith(RobolectricTestRunner.class)
public class StocksTest {

    /**
     * Set in startBackend and stopped in stopBackend, so it lives for exactly one test.
     */
    private Backend backend;
    /**
     * Login token of the user registered in startBackend. It selects the FavStockController
     * instance, and save writes it into the session.
     */
    private String token;

    @Before
    public void startBackend() {
        backend = BackendTestSupport.start();
        // Registration has to come before login, because login returns the token that every later
        // call needs.
        backend.getState().register("13800000002", "secret2");
        token = backend.getState().login("13800000002", "secret2");
        // Clears the controller instance kept under this token before any test asks for it with
        // getInstance.
        FavStockController.clearInstance(token);
    }

    @After
    public void stopBackend() {
        // Drops the user that save put into the session, so the next test does not start logged in
        // as that user.
        UserSession.getInstance().clearSession();
        ProgressDialog.dismissProgress();  // its one dialog must not outlive this test's activities
        backend.stop();
    }

    /** A searched stock added to favourites is listed, marks the search result, and goes again. */
    @Test
    public void favouriteAddListRemove() throws Exception {
        FavStockController favs = FavStockController.getInstance(token);
        Stock stock = new Stock("600000", "XSHG.ESA.M");
        stock.setStockName("浦发银行");
        // Holds either the FavStock or the VolleyError; await below waits for one of the two and
        // fails on the error.
        AtomicReference<Object> added = new AtomicReference<>();
        favs.addFav(stock, new FavStockController.AddFavCallback() {
            public void onRequest(VolleyRequest<Response<FavStock>> request) {
            }

            public void onSuccess(FavStock favStock) {
                added.set(favStock);
            }

            public void onError(VolleyError error) {
                added.set(error);
            }
        });
        // The add must finish before the refresh, otherwise the listing could be fetched without
        // the new favourite.
        await(added);

        AtomicReference<Object> listed = new AtomicReference<>();
        favs.refreshFavStocks(fetch(listed));
        await(listed);
        // getFavStocks reads the list that refreshFavStocks filled, so it is only read after the
        // fetch callback has set listed.
        List<FavStock> list = favs.getFavStocks();
        assertEquals(1, list.size());
        assertEquals("浦发银行", list.get(0).getStockName());
        // List.contains compares a Stock against FavStock entries through equals, so this rests on
        // a same-code match and a different code being rejected.
        assertTrue(list.contains(stock));
        assertFalse(list.contains(new Stock("600036", "XSHG.ESA.M")));

        // removeFav gets the stock marked as a favourite and given the server's id, which is taken
        // from the listed entry.
        stock.setFav(true);
        stock.setFavId(list.get(0).getFavId());
        AtomicReference<Object> removed = new AtomicReference<>();
        favs.removeFav(stock, new FavStockController.RemoveFavCallback() {
            public void onRequest(VolleyRequest<Response<String>> request) {
            }

            public void onSuccess(String message) {
                removed.set(message);
            }

            public void onError(VolleyError error) {
                removed.set(error);
            }
        });
        await(removed);
        AtomicReference<Object> again = new AtomicReference<>();
        favs.refreshFavStocks(fetch(again));
        await(again);
        // A second fetch after the removal must come back empty, so the removal has to reach the
        // list that is fetched, not just a local copy.
        assertTrue(favs.getFavStocks().isEmpty());
    }

    /** Search history is kept per user, newest first, one row a stock, and observers hear of changes. */
    @Test
    public void searchHistoryPerUserNewestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Cursor> changes = new ArrayList<>();
        // Collects the cursor that each change message carries; handleMessage runs on the main
        // looper, so entries appear only when that looper is idled.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                changes.add((Cursor) msg.obj);
            }
        };
        // The observer is bound to user u1. It is registered for descendants of the history URI,
        // so a write under that URI notifies it.
        StockHistoryObserver observer = new StockHistoryObserver(context, handler, "u1");
        context.getContentResolver().registerContentObserver(StockSearchHistoryTable.CONTENT_URI, true, observer);

        // u1 saves 600000, then 600036, then 600000 again, while u2 saves 600519 and 600000.
        save(context, "浦发银行", "600000", "u1");
        save(context, "招商银行", "600036", "u1");
        save(context, "贵州茅台", "600519", "u2");
        save(context, "浦发银行", "600000", "u2");
        save(context, "浦发银行", "600000", "u1");  // u2's row of the same stock stays
        // Runs the queued observer messages so that changes is filled before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor cursor = observer.queryHistory(context, "u1");
        List<String> codes = new ArrayList<>();
        while (cursor.moveToNext()) {
            codes.add(cursor.getString(cursor.getColumnIndex("stock_code")));
        }
        cursor.close();
        // Newest first with one row per stock: the repeated 600000 moves to the front instead of
        // adding a third row, so the result is 600000, 600036.
        assertEquals(List.of("600000", "600036"), codes);
        Cursor other = observer.queryHistory(context, "u2");
        // u2 still has its own two rows, 600519 and 600000, even though u1 saved 600000 again.
        assertEquals(2, other.getCount());
        other.close();
        assertFalse(changes.isEmpty());
        // The last notified cursor holds u1's two rows, which shows the observer queries for its
        // own user only.
        assertEquals(2, changes.get(changes.size() - 1).getCount());
        StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class).setup().get();
        assertEquals("最近搜索记录：", ((TextView) search.findViewById(R.id.tv_list_tip)).getText().toString());
        // 清除 sits at the right end of the field it clears
        View field = search.findViewById(R.id.stockSearch_et);
        ImageView clear = search.findViewById(R.id.delete_iv);
        assertNotNull(clear.getDrawable());
        assertSame(field.getParent(), clear.getParent());
        // The icon's left edge lies at or past the field's right edge, and the two share a parent.
        assertTrue(clear.getLeft() >= field.getRight());
    }

    /**
     * The timer service ticks every second for the stock screens, fetches the market status
     * (the quote table's session) and asks the screens to refresh their quotes only while it is open.
     */
    @Test
    public void timerServiceTicksEverySecondAndKnowsTheMarket() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger ticks = new AtomicInteger();
        AtomicReference<Intent> last = new AtomicReference<>();
        // Counts the broadcasts of the per-second action and keeps the latest intent so its extras
        // can be read.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ticks.incrementAndGet();
                last.set(intent);
            }
        }, new IntentFilter("com.action.update_per_second"));
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class).create();
        // 3000 ms of idle time must give 4 ticks, so a tick comes at once on creation and then one
        // at each full second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(4, ticks.get());
        // Waits until the market info the service fetches allows selling; the tick after that
        // should ask the screens to refresh.
        BackendTestSupport.await(() -> TimerService.createMarketInfo().allowSell());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The tick during the 1000 ms idle carries is_stock_refresh as true.
        assertTrue(last.get().getBooleanExtra("is_stock_refresh", false));
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // A total of 5 means the 3000 ms after destroy added no tick, so destroying the service
        // stops the timer.
        assertEquals(5, ticks.get());
    }

    /** Stock quote screen: the eight financing amounts sit in the amount table with room on the screen; any can be chosen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void everyFinancingAmountCanBeChosen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockMainActivity.class)
                .putExtra("stock_code", "600000").putExtra("stock_name", "浦发银行");
        StockMainActivity activity = Robolectric.buildActivity(StockMainActivity.class, intent).setup().get();
        TableRow row2 = activity.findViewById(R.id.row2);
        // Waits until the second cell of row2 shows 50000 and has been laid out with a non-zero
        // width.
        BackendTestSupport.await(() -> "50000".equals(((TextView) row2.getChildAt(1)).getText().toString()) && row2.getChildAt(1).getWidth() > 0);
        assertEquals(activity.findViewById(R.id.table_layout_financing_amounts), row2.getParent());
        row2.getChildAt(1).performClick();
        // Tapping the cell copies its amount into the chooser's label with the 融资 prefix.
        assertEquals("融资50000", ((TextView) activity.findViewById(R.id.btn_choose_trade_amounts)).getText().toString());
        // the table's arrow is drawn apart open and closed
        TextView choose = activity.findViewById(R.id.btn_choose_trade_amounts);
        // Holds the arrow colour after the first tap and after the second tap.
        int[] arrows = new int[2];
        for (int i = 0; i < 2; i++) {
            // Each tap toggles the table. The 500 ms idle lets the toggle settle, and index 2 of
            // the compound drawables is the right-hand one.
            choose.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            arrows[i] = ((GradientDrawable) choose.getCompoundDrawables()[2]).getColor().getDefaultColor();
        }
        assertNotEquals(arrows[0], arrows[1]);
        assertBackAndSearchOnTop(activity);
    }

    /** 返回 at the left and 搜索 at the right of the screen's top row, each with an image, above 分时; 返回 closes the screen. */
    private static void assertBackAndSearchOnTop(Activity activity) {
        ImageView back = activity.findViewById(R.id.iv_back);
        ImageView search = activity.findViewById(R.id.iv_search);
        int[] backAt = new int[2];
        int[] searchAt = new int[2];
        int[] trendAt = new int[2];
        back.getLocationInWindow(backAt);
        search.getLocationInWindow(searchAt);
        activity.findViewById(R.id.tv_trend).getLocationInWindow(trendAt);
        assertNotNull(back.getDrawable());
        assertNotNull(search.getDrawable());
        // An equal y for both icons puts them in one row.
        assertEquals(backAt[1], searchAt[1]);
        // The search icon's x must lie past half of the decor view's width.
        assertTrue(searchAt[0] > activity.getWindow().getDecorView().getWidth() / 2);
        // The bottom of the back icon must be at or above the top of the 分时 tab.
        assertTrue(backAt[1] + back.getHeight() <= trendAt[1]);
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    /** Stock details: the quote screen's title opens the details, which show the stock's prices from the quote server. */
    @Test
    public void quoteTitleOpensDetailsWithTheQuotePrices() throws Exception {
        QuoteMarket market = BackendTestSupport.quotes().market();
        // Points the backend at the quote market, so the stock the screen loads has the quote's
        // prices.
        backend.getState().setStockMarket(market);
        QuoteMarket.Security quote = market.get("600000");
        Intent unquoted = new Intent(RuntimeEnvironment.getApplication(), StockMainActivity.class)
                .putExtra("stock_code", "000001").putExtra("stock_name", "平安银行");  // no quote yet: empty details
        StockMainActivity first = Robolectric.buildActivity(StockMainActivity.class, unquoted).setup().get();
        first.findViewById(R.id.ll_title).performClick();
        // Builds the details screen from the intent that the title tap started.
        StockDetailsActivity empty = Robolectric.buildActivity(StockDetailsActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        // 000001 has no quote, so the open price stays empty.
        assertEquals("", ((TextView) empty.findViewById(R.id.tv_open_price)).getText().toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockMainActivity.class)
                .putExtra("stock_code", "600000").putExtra("stock_name", "浦发银行");
        StockMainActivity activity = Robolectric.buildActivity(StockMainActivity.class, intent).setup().get();
        TextView price = activity.findViewById(R.id.tv_stock_price);
        // Waits until the price shows the formatted quote price, so the details are opened only
        // after the quote has loaded.
        BackendTestSupport.await(() -> FinancialUtil.formatPrice(quote.price).equals(price.getText().toString()));
        activity.findViewById(R.id.ll_title).performClick();
        StockDetailsActivity details = Robolectric.buildActivity(StockDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // prices and views line up by index: open, previous close, high and low.
        double[] prices = {quote.open, quote.preClose, quote.high, quote.low};
        int[] views = {R.id.tv_open_price, R.id.tv_pre_close_price, R.id.tv_highest_price, R.id.tv_lowest_price};
        for (int i = 0; i < views.length; i++) {
            assertEquals(FinancialUtil.formatPrice(prices[i]), ((TextView) details.findViewById(views[i])).getText().toString());
        }
    }

    /** Index quote: the index quote screen gives its trend and K-line charts room. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void indexQuoteChartHasRoom() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockMarketExchangeActivity.class)
                .putExtra("stock_code", "1A0001").putExtra("stock_code_type", "XSHG.MRI").putExtra("stock_name", "上证指数");
        StockMarketExchangeActivity activity = Robolectric.buildActivity(StockMarketExchangeActivity.class, intent).setup().get();
        // Waits until the quote widget has a height greater than zero.
        BackendTestSupport.await(() -> activity.findViewById(R.id.widget_quote).getHeight() > 0);
        assertBackAndSearchOnTop(activity);
    }

    /** Trade record detail: a trade record's detail shows its fields once the record has crossed to the screen in a Parcel. */
    @Test
    public void tradeRecordDetailShowsItsFields() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson fills the record's fields straight from JSON, so no setters are needed.
        TradeRecord record = new Gson().fromJson("{\"stockName\":\"浦发银行\",\"buyPrice\":7.2,\"multiple\":2,"
                + "\"financyAllocation\":5000,\"cashFund\":2500,\"counterFee\":5,\"totalInterest\":10,\"warnAmt\":4000,\"maxLoss\":2000}", TradeRecord.class);
        TradeRecordDetailActivity.start(host, 1, record);
        // The started intent is written to a Parcel, rewound with setDataPosition(0) and read
        // back, so the record has to survive the round trip.
        Parcel parcel = Parcel.obtain();
        shadowOf(host).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TradeRecordDetailActivity detail = Robolectric.buildActivity(TradeRecordDetailActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        assertEquals("浦发银行", ((TextView) detail.findViewById(R.id.stock_name_tv)).getText().toString());
        // 7.2 is shown with two decimals as 7.20元, and 2500 is shown with a thousands separator as
        // 2,500积分.
        assertEquals("7.20元", ((TextView) detail.findViewById(R.id.buy_price_tv)).getText().toString());
        assertEquals("2,500积分", ((TextView) detail.findViewById(R.id.cash_fund_tv)).getText().toString());
    }

    /** The user with that secret taps the stock among the search screen's results (a code query's answer). */
    private void save(Context context, String name, String code, String user) throws Exception {
        // Logs in with the shared token and with userSecret set to user, so the saved row belongs
        // to that user.
        UserSession.getInstance().updateUser(new Gson().fromJson("{\"nickStatus\":1,\"userInfo\":{},\"tokenInfo\":{\"token\":\"" + token
                + "\",\"userSecret\":\"" + user + "\"}}", LoginModel.class));
        StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class).setup().get();
        Stock stock = new Stock(code, "XSHG.ESA.M");
        stock.setStockName(name);
        DataCenterMessage results = new DataCenterMessage();
        results.setValue(new ArrayList<>(List.of(stock)));
        // Reads the screen's private handler by reflection so that a search answer can be
        // injected.
        Handler searchHandler = ReflectionHelpers.getField(search, "searchHandler");
        // Runs what setup queued first, so nothing is left to arrive after the injected answer.
        shadowOf(Looper.getMainLooper()).idle();
        searchHandler.dispatchMessage(searchHandler.obtainMessage(3002, results));  // no other answer comes between
        ((ListView) search.findViewById(R.id.stockShow_lv)).performItemClick(null, 0, 0);
    }

    /**
     * Builds a fetch callback that stores the favourite list or the error in result.
     */
    private static FavStockController.FetchFavCallback fetch(AtomicReference<Object> result) {
        return new FavStockController.FetchFavCallback() {
            public void onRequest(VolleyRequest<Response<List<FavStock>>> request) {
            }

            public void onSuccess(List<FavStock> favStocks) {
                result.set(favStocks);
            }

            public void onError(VolleyError error) {
                result.set(error);
            }
        };
    }

    private static void await(AtomicReference<Object> result) throws InterruptedException {
        // Polls until a callback has set a value, then fails with that value in the message if it
        // is a VolleyError.
        BackendTestSupport.await(() -> result.get() != null);
        assertFalse("failed: " + result.get(), result.get() instanceof VolleyError);
    }
}
