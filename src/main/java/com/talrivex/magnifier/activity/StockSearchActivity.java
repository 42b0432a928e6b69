/*
 * Stock search screen: each edit of the query field sends a code lookup to the quote data center.
 * The reply arrives on searchHandler and replaces the shared stockList that the adapter shows.
 * With an empty field the list falls back to the logged-in user's search history, read from a
 * content provider and kept current by a ContentObserver, or to a hot-stock list fetched as text.
 * Every displayed stock is matched against the user's favourites to set its fav flag and id.
 * Opening a result launches the stock detail page and, for a logged-in user, records it in
 * history; needsRefresh decides whether leaving reports RESULT_UPDATE_FAV.
 */
package com.talrivex.magnifier.activity;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bvin.lib.app.ActivityStack;
import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.volley.VolleyRequest;
import cn.bvin.lib.module.net.volley.RequestManager;

import com.android.volley.VolleyError;
import com.wellebex.quote.model.Stock;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.StockSearchAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.FavStockController;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.QuoteRequester;
import com.talrivex.magnifier.model.newmodel.FavStock;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.TextRequest;
import com.miberio.magnifier.db.StockSearchHistoryTable;
import com.miberio.magnifier.db.StockHistoryObserver;
import com.miberio.magnifier.utils.NetInfoUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 股票搜索页
 */
public class StockSearchActivity extends BaseActivity {

    /**
     * Clear button inside the field: hidden while the field is empty and while a lookup is
     * pending, and shown again whenever searchHandler handles a reply.
     */
    private ImageView deleteIcon;

    private EditText searchEditText;

    private TextView cancelText;

    /**
     * 是否为空的输入栏
     */
    private boolean isEmptyQuery;

    /**
     * 返回时是否通知刷新自选股
     */
    private boolean needsRefresh;

    private ListView stockListView;

    /**
     * 个股
     */
    private List<Stock> stockList;

    /**
     * 历史股票
     */
    private List<Stock> historyStocks;

    /**
     * 热点股票
     */
    private List<Stock> hotStocks;

    /**
     * Built on stockList itself, so every change to that list here is followed by
     * notifyDataSetChanged rather than handing the adapter a new list.
     */
    private StockSearchAdapter adapter;

    /**
     * Source of code lookups; its replies are posted to searchHandler.
     */
    private QuoteRequester dataCenter;

    /**
     * 搜索进度条
     */
    private ProgressBar progressBar;

    /**
     * Created only for a logged-in user, so when it is null no history is loaded, observed or
     * unregistered.
     */
    private StockHistoryObserver historyObserver;

    /**
     * Header above the list telling whether it shows hot stocks or recent searches.
     */
    private TextView listTipText;

    /**
     * Visible only together with the history header, so it can be pressed only while history is
     * shown.
     */
    private Button clearHistoryButton;

    /**
     * Handles lookup replies on the thread that built the activity: what == -1 is a failed query
     * and clears the list, 3002 carries the result list inside a DataCenterMessage, and 0 empties
     * the list.
     */
    private Handler searchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A result is dropped when the activity is finishing or the field has been
            // cleared. Either condition alone keeps the message from updating the list.
            if (isFinishing() || isEmptyQuery) {
                return false;
            }
            hideProgress();
            hideTips();
            if (msg != null) {
                switch (msg.what) {
                    case -1:// 查询失败
                        stockList.clear();
                        adapter.notifyDataSetChanged();
                        if (msg.obj != null && msg.obj instanceof String) {
                            SimpleLogger.log("H5SDK_MSG_QUERY_FAIL:", (String) msg.obj);
                            ToastUtil.show("股票搜索失败");
                        }
                        break;
                    case 3002:// 搜索结果
                        if (msg.obj != null) {
                            DataCenterMessage dataMessage = (DataCenterMessage) msg.obj;
                            List<Stock> currentList = new ArrayList<Stock>();
                            String token = UserSession.getInstance().getToken();
                            // Each returned stock gets its favourite flag and id first, then
                            // stocks whose name contains "ST" are left out, so a reply made only
                            // of such stocks produces an empty list.
                            for (Stock stock : (List<Stock>) dataMessage.getValue(currentList)) {
                                if (isFavStock(stock, token)) {
                                    stock.setFav(true);
                                    stock.setFavId(findFavId(stock, token));
                                }
                                if (!stock.getStockName().contains("ST")) {
                                    currentList.add(stock);
                                }
                            }
                            // The list is replaced only after the whole reply is filtered, so the
                            // adapter never sees a half-built list.
                            stockList.clear();
                            stockList.addAll(currentList);
                            adapter.notifyDataSetChanged();
                        } else {
                            SimpleLogger.log("搜索结果else:", msg.obj == null);
                        }
                        break;
                    case 0:
                        stockList.clear();
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                SimpleLogger.log("搜索结果:", "msg == null");
            }

            return false;
        }
    });
    /**
     * Request code used by start and startFromSearchResult; RESULT_UPDATE_FAV is the result code
     * set on back when needsRefresh is true.
     */
    public static final int REQUEST_CODE_SEARCH = 1805;
    /**
     * Same text as the literal extra put on the detail intent when a result is opened.
     */
    public static final String FROM_SEARCH_PAGE_KEY = "FROM_SEARCH_PAGE";
    /**
     * When this extra is present, tapping a result first finishes the StockMainActivity that is
     * already open.
     */
    public static final String FROM_SEARCH_RESULT_PAGE_KEY = "FROM_SEARCH_RESULT_PAGE";
    public static final int RESULT_UPDATE_FAV = 1806;

    protected int getLayoutId() {
        return R.layout.activity_stock_search;
    }

    /**
     * 标记需要刷新状态
     * 返回时通知刷新
     */
    public void markNeedsRefresh() {
        needsRefresh = true;
    }

    /**
     * Must run before initViews, because the adapter made here is bound to the list view there.
     * For a logged-in user history is loaded at once into stockList, so onCreate finds the list
     * non-empty and skips the hot-stock fetch; hot stocks are fetched only with no login or no
     * history.
     */
    @Override
    public void initData() {
        dataCenter = H5DataCenter.getInstance();
        stockList = new ArrayList<Stock>();
        historyStocks = new ArrayList<Stock>();
        if (UserSession.getInstance().isLoggedIn()) {
            historyObserver = new StockHistoryObserver(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Cursor cursor = (Cursor) msg.obj;
                    if (cursor != null) {
                        SimpleLogger.log("收到数据库更新-是否更新ui", searchEditText != null && TextUtils.isEmpty(searchEditText.getText()));
                        // The cursor is always read and closed, but the list is repainted only
                        // while no query is typed, so a history change during a search keeps the
                        // search results on screen.
                        loadHistoryFromCursor(cursor, searchEditText != null && TextUtils.isEmpty(searchEditText.getText()));
                    }
                }
            }, UserSession.getInstance().getUserSecret());
            // Registered before any search so the inserts from saveSearchHistory and the delete
            // from the clear button reach the handler above.
            registerHistoryObserver();
            loadHistory(historyObserver);
        }
        adapter = new StockSearchAdapter(this, stockList);
    }

    @Override
    public void initViews(int layoutId) {
        super.initViews(layoutId);
        searchEditText = (EditText) findViewById(R.id.stockSearch_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to a non-empty field sends a new lookup, and each reply that
                // arrives replaces the list. isEmptyQuery is cleared only when a request is
                // actually sent; the offline branch leaves it as it was.
                if (!TextUtils.isEmpty(searchEditText.getText())) {
                    String code = searchEditText.getText().toString();
                    // 字母输入先做转换
                    if (Util.isLetterInput(code)) {
                        code = Util.convertLetterInput(code);
                    }
                    if (dataCenter != null && searchHandler != null) {
                        if (NetInfoUtil.isNetworkAvailable()) {
                            // The spinner takes the delete icon's place until searchHandler
                            // handles a reply.
                            showProgress();
                            dataCenter.requestCodeByIndex(code, 0, searchHandler, null);
                            isEmptyQuery = false;
                        } else {
                            stockList.clear();
                            adapter.notifyDataSetChanged();
                            hideTips();
                            ToastUtil.show(getString(R.string.network_error));
                        }
                    }
                } else {
                    // An empty field, including one emptied by the delete icon, switches back to
                    // history or hot stocks.
                    clearQuery();
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pbSmall);
        deleteIcon = (ImageView) findViewById(R.id.delete_iv);
        deleteIcon.setVisibility(View.INVISIBLE);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged, which runs clearQuery.
                searchEditText.setText("");
            }
        });
        cancelText = (TextView) findViewById(R.id.cannle_tv);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so needsRefresh still decides what result the caller
                // gets.
                onBackPressed();
            }
        });
        listTipText = (TextView) findViewById(R.id.tv_list_tip);
        clearHistoryButton = (Button) findViewById(R.id.btClearSearch);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the current user's rows notifies historyObserver, which reloads an
                // empty history; the hot-stock fetch then fills the list.
                getContentResolver().delete(StockSearchHistoryTable.CONTENT_URI, "user_secret= ?", new String[]{UserSession.getInstance().getUserSecret()});
                fetchHotStocks();
            }
        });
        stockListView = (ListView) findViewById(R.id.stockShow_lv);
        stockListView.setAdapter(adapter);
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes stockList directly, which matches the rows because the
                // adapter is built on that same list.
                Stock stock = stockList.get(position);
                if (stock != null) {
                    if (getIntent().hasExtra(FROM_SEARCH_RESULT_PAGE_KEY)) {
                        // 先结束已打开的StockMainActivity
                        ActivityStack.getInstance().finishActivity(StockMainActivity.class);
                    }
                    Intent intent = new Intent(StockSearchActivity.this, StockMainActivity.class);
                    intent.putExtra("stock_name", stock.getStockName());
                    intent.putExtra("stock_code_type", stock.getCodeType());
                    intent.putExtra("stock_code", stock.getStockCode());
                    intent.putExtra("stock_market_type", stock.getMarketType());
                    intent.putExtra("stock_letter", stock.getStockLetter());
                    intent.putExtra("stock_pre_close_price", stock.getPreClosePrice());
                    intent.putExtra("FROM_SEARCH_PAGE", true);
                    // Whatever result the detail page sets is handled in onActivityResult, which
                    // looks only at the result code, not at this request code.
                    startActivityForResult(intent, 0);
                    if (UserSession.getInstance().isLoggedIn()) {
                        // Saved after launching; the insert reaches historyObserver, which
                        // refreshes historyStocks without repainting while a query is typed.
                        saveSearchHistory(stock);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 90002 is forwarded: it and its data become this page's result and the
        // page closes. Any other result code is ignored.
        switch (resultCode) {
            case 90002:
                setResult(90002, data);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // needsRefresh is set by markNeedsRefresh and by every onResume with a user logged in, so
        // once such a resume has run, back returns RESULT_UPDATE_FAV without data.
        if (needsRefresh) {
            SimpleLogger.log("notifyUpdateFavStocks", "通知刷新");
            setResult(RESULT_UPDATE_FAV);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * getColumnIndex gives -1 for a missing column, so both helpers expect the named column to be
     * in the cursor.
     */
    private double getCursorDouble(Cursor cursor, String field) {
        return cursor.getDouble(cursor.getColumnIndex(field));
    }

    private String getCursorString(Cursor cursor, String field) {
        return cursor.getString(cursor.getColumnIndex(field));
    }

    /**
     * Rebuilds historyStocks from the cursor's remaining rows, marking favourites, then closes the
     * cursor, so the caller must not reuse it. Only name, code, letter, code type and previous
     * close are read; other Stock fields keep their defaults. A null cursor changes nothing.
     */
    private void loadHistoryFromCursor(Cursor cursor, boolean shouldUpdateUI) {
        if (cursor != null) {
            historyStocks.clear();
            String token = UserSession.getInstance().getToken();
            while (cursor.moveToNext()) {
                Stock stock = new Stock();
                stock.setStockName(getCursorString(cursor, "stock_name"));
                stock.setStockCode(getCursorString(cursor, "stock_code"));
                stock.setStockLetter(getCursorString(cursor, "stock_letter"));
                stock.setCodeType(getCursorString(cursor, "code_type"));
                stock.setPreClosePrice(getCursorDouble(cursor, "pre_close_price"));
                if (isFavStock(stock, token)) {
                    stock.setFav(true);
                    stock.setFavId(findFavId(stock, token));
                }
                historyStocks.add(stock);
            }
            cursor.close();
            showHistoryList(shouldUpdateUI);
        }
    }

    /**
     * The delete by stock name and user secret and the insert go in one batch, so a stock
     * searched again keeps a single row. Failures are only printed. With an empty user secret the
     * row is still inserted, just without user_secret.
     */
    private void saveSearchHistory(Stock stock) {
        ContentValues cv = StockSearchHistoryTable.toContentValues(stock);
        if(TextUtils.isEmpty(UserSession.getInstance().getUserSecret())){
            SimpleLogger.e("user cannot login", "user secret is empty");
        }else {
            cv.put("user_secret", UserSession.getInstance().getUserSecret());
        }
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            String whereClause = "stock_name = ? and user_secret = ?";
            String[] whereArgs = new String[]{stock.getStockName(), UserSession.getInstance().getUserSecret()};
            ContentProviderOperation delete = ContentProviderOperation.newDelete(StockSearchHistoryTable.CONTENT_URI).withSelection(whereClause, whereArgs).build();
            ContentProviderOperation insert = ContentProviderOperation.newInsert(StockSearchHistoryTable.CONTENT_URI).withValues(cv).build();
            operations.add(delete);
            operations.add(insert);
            // The batch goes to the provider registered under this authority, which then applies
            // both operations by their CONTENT_URI in order, delete first.
            getContentResolver().applyBatch("com.talrivex.magnifier.ObserverProvider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (final OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the current user's history through the observer and paints it at once.
     */
    private void loadHistory(final StockHistoryObserver stockHistoryObserver) {
        final String userSecret = UserSession.getInstance().getUserSecret();
        loadHistoryFromCursor(stockHistoryObserver.queryHistory(this, userSecret), true);
    }

    /**
     * contains compares using Stock.equals against each FavStock, as findFavId does, so the two
     * agree on which stocks are favourites. A logged-out user or an empty favourite list gives
     * false.
     */
    private boolean isFavStock(Stock stock, String token) {
        boolean isFav = false;
        if (UserSession.getInstance().isLoggedIn()) {
            List<FavStock> favStocks = FavStockController.getInstance(token).getFavStocks();
            isFav = !favStocks.isEmpty() && favStocks.contains(stock);
        }
        return isFav;
    }

    /**
     * Returns the id of the first favourite equal to the stock, or null when none matches or stock
     * is null; unlike isFavStock it does not check login.
     */
    private Integer findFavId(Stock stock, String token) {
        Integer favId = null;
        if (stock != null) {
            List<FavStock> favStocks = FavStockController.getInstance(token).getFavStocks();
            for (final FavStock favStock : favStocks) {
                if (stock.equals(favStock)) {
                    favId = favStock.getFavId();
                    break;
                }
            }
        }
        return favId;
    }

    /**
     * 通过SearchResultActivity进入带Extra
     */
    public static void startFromSearchResult(Context context) {
        Intent intent = new Intent();
        intent.putExtra(FROM_SEARCH_RESULT_PAGE_KEY, true);
        startForResult(context, REQUEST_CODE_SEARCH, intent);
    }

    public static void start(Context context) {
        startForResult(context, REQUEST_CODE_SEARCH, null);
    }

    /**
     * A passed intent is retargeted to this class and keeps its extras. From a non-Activity
     * context the page is started without a result, so requestCode is then unused.
     */
    public static void startForResult(Context context, int requestCode, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, StockSearchActivity.class);
        } else {
            intent.setClass(context, StockSearchActivity.class);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * showProgress and hideProgress swap the spinner and the delete icon; hideProgress runs for
     * every reply searchHandler accepts.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (deleteIcon != null) {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if(deleteIcon != null){
            deleteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order matters: the intent is read, initData makes the list and adapter that initViews
     * binds and may fill stockList with history, and only then is the emptiness check made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(getLayoutId());
        loadUserFavs();
        if (stockList.isEmpty()) {
            // 拉取热门股票
            fetchHotStocks();
        }
    }

    /**
     * Fetches favourites only if the controller has none cached. On success it marks stocks
     * already in the list, since they may have been built before favourites were known; it only
     * sets flags, never clears them. Errors are ignored.
     */
    private void loadUserFavs() {
        if (UserSession.getInstance().isLoggedIn()) {
            final String token = UserSession.getInstance().getToken();
            FavStockController.getInstance(token).fetchFavStocksIfEmpty(new FavStockController.FetchFavCallback() {
                @Override
                public void onSuccess(List<FavStock> favStocks) {
                    SimpleLogger.log("initUserFavs", "stocks-isEmpty" + stockList.isEmpty());
                    if (!stockList.isEmpty()) {//如果存在搜索结果
                        for (Stock stock : stockList) {
                            if (isFavStock(stock, token)) {
                                stock.setFav(true);
                                stock.setFavId(findFavId(stock, token));
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onRequest(VolleyRequest<Response<List<FavStock>>> request) {

                }

                @Override
                public void onError(VolleyError volleyError) {

                }
            });
        }
    }

    /**
     * Loads the hot list as text, one stock per line with code, name and code type separated by
     * commas. The hot tip is shown at once and again on reply or error. The reply is parsed even
     * while a query is typed, but the list is replaced only when the field is empty, so hotStocks
     * waits for a later clearQuery.
     */
    private void fetchHotStocks() {
        TextRequest request = new TextRequest(0, ApiConfig.ApiURL.HOT_STOCKS,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        boolean hasQuery = searchEditText != null && !TextUtils.isEmpty(searchEditText.getText());
                        if (!hasQuery) {
                            showHotTip();
                        }
                        // A body without any newline is ignored, leaving hotStocks as it was.
                        // Example: "A,B,C\nD,E" gives two stocks, the first with code A, name B
                        // and type C, the second with code D, name E and no type.
                        if (!TextUtils.isEmpty(content) && !isFinishing() && content.contains("\n")) {
                            String[] lines = content.split("\n");
                            final String token = UserSession.getInstance().getToken();
                            List<FavStock> favStocks = FavStockController.getInstance(token).getFavStocks();
                            SimpleLogger.log("自选股列表", favStocks);
                            hotStocks = new ArrayList<Stock>();
                            for (String line : lines) {
                                String[] stockAttr = line.split(",");
                                Stock stock = new Stock();
                                // Missing fields stay unset, and a line without commas yields a
                                // stock whose code is the whole line. split drops trailing empty
                                // lines, but an empty line in the middle yields a stock with an
                                // empty code.
                                if (stockAttr.length > 0) {
                                    stock.setStockCode(stockAttr[0]);
                                }
                                if (stockAttr.length > 1) {
                                    stock.setStockName(stockAttr[1]);
                                }
                                if (stockAttr.length > 2) {
                                    stock.setCodeType(stockAttr[2]);
                                }
                                if (isFavStock(stock, token)) {
                                    stock.setFav(true);
                                    stock.setFavId(findFavId(stock, token));
                                }
                                hotStocks.add(stock);
                            }
                            if (!hasQuery) {
                                showHotStocks();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SimpleLogger.log("fetchHotStocks-fail", error.getMessage());
                        showHotTip();
                        ToastUtil.show("拉取热门股票失败");
                    }
                });
        RequestManager.addRequest(request);
        // Shown while the request is pending.
        showHotTip();
    }

    /**
     * While hotStocks is still null, before any reply, only the tip changes and the list keeps its
     * rows.
     */
    private void showHotStocks() {
        showHotTip();
        if (hotStocks != null) {
            replaceStocks(hotStocks);
            if (!stockList.isEmpty()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showHotTip() {
        if (listTipText != null) {
            listTipText.setText("以下为今日热门股票");
            listTipText.setVisibility(View.VISIBLE);
        }
        if (clearHistoryButton != null) {
            clearHistoryButton.setVisibility(View.GONE);
        }
    }

    private void showHistoryTip() {
        if (listTipText != null) {
            listTipText.setVisibility(View.VISIBLE);
            listTipText.setText("最近搜索记录：");
        }
        if (clearHistoryButton != null) {
            clearHistoryButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideTips() {
        if (listTipText != null) {
            listTipText.setVisibility(View.GONE);
        }
        if (clearHistoryButton != null) {
            clearHistoryButton.setVisibility(View.GONE);
        }
    }

    /**
     * With shouldUpdateUI false nothing is shown, yet historyStocks already holds the fresh rows
     * for refreshList to show later.
     */
    private void showHistoryList(boolean shouldUpdateUI) {
        if (shouldUpdateUI) {
            showHistoryTip();
            replaceStocks(historyStocks);
            if (adapter != null && shouldUpdateUI) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies into stockList instead of replacing the reference, because the adapter and click
     * handler hold that list object.
     */
    private void replaceStocks(Collection<? extends Stock> collection) {
        if (stockList != null) {
            stockList.clear();
            stockList.addAll(collection);
        }
    }

    /**
     * When the field is emptied, history takes precedence over hot stocks.
     */
    private void refreshList() {
        if (!historyStocks.isEmpty()) {
            showHistoryList(true);
        } else {
            showHotStocks();
        }
    }

    /**
     * notifyForDescendants is true, so changes on URIs below CONTENT_URI notify the observer too.
     */
    private void registerHistoryObserver() {
        if (historyObserver != null) {
            getContentResolver().registerContentObserver(StockSearchHistoryTable.CONTENT_URI, true, historyObserver);
        }
    }

    private void unregisterHistoryObserver() {
        if (historyObserver != null) {
            getContentResolver().unregisterContentObserver(historyObserver);
        }
    }

    /**
     * isEmptyQuery is set first so searchHandler drops replies to lookups still in flight and does
     * not overwrite the history or hot list.
     */
    private void clearQuery() {
        isEmptyQuery = true;
        deleteIcon.setVisibility(View.INVISIBLE);
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initData.
        unregisterHistoryObserver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserSession.getInstance().isLoggedIn()) {
            // Refreshes favourites with no callback on each resume, so stocks already on screen
            // are not re-marked from this refresh.
            FavStockController.getInstance(UserSession.getInstance().getToken()).refreshFavStocks(null);
            needsRefresh = true;//通知刷新
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }
}
