/*
 * Lists finished cash or score orders, chosen by the FUND_TYPE extra, and opens a detail screen
 * for a tapped row. start and startScore launch it with type 0 or 1. onCreate reads the type
 * before setContentView, then runs initData, initView and loadRecords in that order. loadRecords
 * sends a paged request to the endpoint for the type. responseHandler appends each non-empty page
 * to records, resizes the list and advances pageNo. The type also picks the title text and is
 * handed on to the detail screen.
 */
package com.talrivex.magnifier.activity.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bvin.lib.debug.SimpleLogger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.TradeRecordAdapter;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.TradeRecordDetailActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.QuoteRequester;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.utils.GsonHelper;
import com.miberio.magnifier.view.PullToRefreshView;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class TradeRecordActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private TitleBar titleBar;
    private PullToRefreshView pullRefreshView;
    private ListView recordListView;
    private TradeRecordAdapter adapter;
    /**
     * Orders records by parsed sale date, placing later dates first.
     */
    private Comparator<TradeRecord> recordComparator;
    private SimpleDateFormat dateFormat;
    /**
     * Taken from the FUND_TYPE extra, -1 when absent; 0 selects cash records and 1 score records,
     * both for the title and for the request endpoint.
     */
    private int fundType;

    private QuoteRequester dataCenter = null;
    private HttpServiceHelper httpHelper = new HttpServiceHelper();

    /**
     * Accumulates every page received so far; the adapter is always given this whole list.
     */
    List<TradeRecord> records = new ArrayList<TradeRecord>();
    /**
     * Zero-based page index; it advances only after a reply carrying at least one record, so an
     * empty or failed reply leaves the next request on the same page.
     */
    private int pageNo = 0;
    private Map<String, StockRealtime> stockPrices = new HashMap<String, StockRealtime>();

    /**
     * Pull-down refresh sends a new request only when this equals 2; any other value just closes
     * the header.
     */
    private int loadState = 1;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type must be read before initView and loadRecords, because the title and the
        // endpoint both depend on it.
        parserIntent(getIntent());

        setContentView(R.layout.activity_trade_record);

        initData();
        initView();

        loadRecords();
    }

    @Override
    public void parserIntent(Intent intent) {
        fundType = intent.getIntExtra("FUND_TYPE", -1);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Type 0 titles the screen as settlement records and type 1 as order records; any other
        // type keeps the layout's title.
        if (fundType == 0) {
            titleBar.setTitle("结算记录");
        } else if (fundType == 1) {
            titleBar.setTitle("订单记录");
        }

        pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_record);
        recordListView = (ListView) findViewById(R.id.listview_records);

        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);
        pullRefreshView.setLastUpdated(new Date().toLocaleString());

        dataCenter = H5DataCenter.getInstance();

        adapter = new TradeRecordAdapter(this);
        recordListView.setAdapter(adapter);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TradeRecord record = (TradeRecord) adapter.getItem(position);
                SimpleLogger.log("onItemClick", record.toString());
                // The detail screen receives the fund type along with the record, so it can tell
                // cash records from score records.
                TradeRecordDetailActivity.start(TradeRecordActivity.this,
                        fundType, record);
            }
        });
    }

    @Override
    public void initData() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        recordComparator = new Comparator<TradeRecord>() {
            @Override
            public int compare(TradeRecord object1, TradeRecord object2) {
                // Returns 1 only when the first sale date is strictly earlier than the second, so
                // later sales sort ahead of earlier ones; a parse failure is logged and falls
                // through to -1.
                try {
                    Date date1 = dateFormat.parse(object1.getSaleDate());
                    Date date2 = dateFormat.parse(object2.getSaleDate());

                    if (date1.before(date2)) {
                        return 1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return -1;
            }
        };
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pullRefreshView.onFooterRefreshComplete();
    }

    /**
     * Both parameters go unused; the method only redraws the rows so they pick up new prices.
     */
    private void refreshPrices(String stockCode, String price) {
        adapter.notifyDataSetChanged();
    }

    private boolean isPriceCached(String code) {
        return stockPrices.get(code) != null;
    }

    private void loadRecords() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("token", UserSession.getInstance()
                .getToken()));
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        // Each request asks for 10 records, and pageNo picks which page.
        params.add(new BasicNameValuePair("pageSize", "10"));

        String uri = "";
        // 0: 现金订单, 1: 积分订单
        if (fundType == 0) {
            uri = "/order/order/finishCashOrderList";
        } else if (fundType == 1) {
            uri = "/order/order/finishScoreOrderList";
        }

        httpHelper.sendRequest(uri, params, responseHandler);

        // 显示加载等待框
        ProgressDialog.showProgress(this);
    }


    private void adjustListHeight() {
        int totalHeight = 0;
        // Inflates every row fresh, measures it unconstrained and sums the heights plus one
        // divider between each pair, e.g. four 50 px rows with a 1 px divider give 200 + 3×1 = 203
        // px for the list height.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, recordListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = recordListView.getLayoutParams();
        params.height = totalHeight
                + (recordListView.getDividerHeight() * (adapter.getCount() - 1));
        recordListView.setLayoutParams(params);
    }

    private Handler responseHandler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // A reply that arrives while the activity is finishing is dropped before any
                // dialog or view is touched.
                if (isFinishing()) {
                    return false;
                }

                // 隐藏加载等待框
                ProgressDialog.dismissProgress();
                // The spinner and pull header are both closed before parsing, so they close
                // whatever the reply holds.
                pullRefreshView.onHeaderRefreshComplete();

                if (msg != null) {
                    if (msg.what == 1) {
                        String result = (String) msg.obj;
                        // A missing or non-numeric code throws here; the catch below logs it and
                        // the list stays as it was.
                        int code = Integer.parseInt(Util.getJsonValue(result, "code"));
                        String message = Util.getJsonValue(result, "msg");
                        if (code == 200) {
                            String data = Util.getJsonValue(result, "data");
                            Gson gson = GsonHelper.getInstance().getGson();
                            List<TradeRecord> record = gson.fromJson(data,
                                    new TypeToken<List<TradeRecord>>() {
                                    }.getType());
                            // A successful reply with no records shows a "can't get data" toast
                            // and does not advance pageNo.
                            if (record != null && record.size() > 0) {
                                records.addAll(record);
                                adapter.setRecords(records);
                                adapter.notifyDataSetChanged();
                                adjustListHeight();
                                pageNo++;

                            } else {
                                ToastUtil.show(R.string.cant_get_data);
                            }
                        } else {
                            // A server error with an empty msg shows nothing to the user.
                            if (!TextUtils.isEmpty(message)) {
                                new MessageDialog.Builder(TradeRecordActivity.this)
                                        .showMessage(message);
                            }
                        }
                    } else {
                        // Any message whose what is not 1 is shown as a network error.
                        new MessageDialog.Builder(TradeRecordActivity.this).showMessage(R.string
                                .network_error);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    });

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (loadState == 2) {
            loadRecords();
        } else {
            pullRefreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * Opens the screen with type 0, the cash records.
     */
    public static void start(Context context) {
        startWithType(context, 0);
    }

    /**
     * Opens the screen with type 1, the score records.
     */
    public static void startScore(Context context) {
        startWithType(context, 1);
    }

    /**
     * Both public entry points go through here, so FUND_TYPE is the only extra that parserIntent
     * reads.
     */
    private static void startWithType(Context context, int fundType) {
        Intent intent = new Intent(context, TradeRecordActivity.class);
        intent.putExtra("FUND_TYPE", fundType);
        context.startActivity(intent);
    }

}
