/*
 * Shows a paged list of finished score orders fetched from the server and opens a detail screen
 * for a tapped row. onCreate builds the views and then sends the first request. responseHandler
 * receives the reply on the main thread, appends each non-empty page to scoreRecords, hands the
 * whole list to the adapter, resizes the list and advances pageNo so the next request names the
 * following page. quoteHandler stores the first realtime quote seen for each stock code in
 * stockPrices and redraws the rows.
 */
package com.talrivex.magnifier.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.TradeRecordAdapter;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.QuoteRequester;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.utils.GsonHelper;
import com.miberio.magnifier.view.PullToRefreshView;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ScoreOrderListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView pullRefreshView;
	private ListView recordListView;
	private TradeRecordAdapter adapter;

	private QuoteRequester dataCenter = null;
	private HttpServiceHelper httpHelper = new HttpServiceHelper();

	private LinearLayout scoreHeaderView;
	private LinearLayout scoreFooterView;
	private View emptyView;
	private View loadingView;
	List<TradeRecord> cashRecords = new ArrayList<TradeRecord>();
	List<TradeRecord> scoreRecords = new ArrayList<TradeRecord>();
	/**
	 * Zero-based page index sent with each request; it advances only after a reply carrying at
	 * least one record, so an empty, failed or unparsable reply leaves the next request on the
	 * same page.
	 */
	private int pageNo = 0;
	/**
	 * Keeps the first quote received per stock code; a non-null entry makes isPriceCached true,
	 * which stops both new subscriptions and later updates for that code.
	 */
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
		setContentView(R.layout.activity_trade_record);
		
		// Must run before loadRecords, because the response handler uses the pullRefreshView and
		// adapter created here.
		initView();
		
		loadRecords();
	}

	private void initView() {
		pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_record);
		recordListView = (ListView) findViewById(R.id.listview_records);

		if (scoreHeaderView != null) {
			scoreHeaderView.setOnClickListener(this);
		}
		if (scoreFooterView != null) {
			scoreFooterView.setOnClickListener(this);
		}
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
				Intent intent = new Intent(ScoreOrderListActivity.this,
						OrderDetailActivity.class);
				// The tapped record object itself travels as the "order_detail" extra, so
				// TradeRecord must be a type an Intent extra can carry.
				intent.putExtra("order_detail", record);
				startActivity(intent);
			}
		});
	}

	 
	private void onPriceChanged(String stockCode, String price) {
		adapter.getRecords();

		adapter.notifyDataSetChanged();
	}


	private boolean isPriceCached(String code) {
		return stockPrices.get(code) != null;
	}

	private void loadRecords(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", UserSession.getInstance()
				.getToken()));
		params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
		// Each request asks for 10 records, and pageNo picks which page.
		params.add(new BasicNameValuePair("pageSize", "10"));

		httpHelper.sendRequest("/order/order/finishScoreOrderList", params,
				responseHandler);

		// 显示加载等待框
		ProgressDialog.showProgress(this);
	}
	
	private void subscribeQuote(final String stockCode, String stockName) {
		// Subscribes only codes without a cached quote, so a code that already has a price is not
		// requested again.
		if (!isPriceCached(stockCode)) {
			Stock stock = new Stock(stockCode, stockName);
			dataCenter.requestStockUpdate(stock, quoteHandler, null);
		}
	}

	/**
	 * Inflates every row fresh, measures it unconstrained and sums the heights plus one divider
	 * between each pair, e.g. three 60 px rows with a 2 px divider give 180 + 2×2 = 184 px for the
	 * list height.
	 */
	private void adjustListHeight() {
		int totalHeight = 0;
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
							List<TradeRecord> resultList = gson.fromJson(data,
									new TypeToken<List<TradeRecord>>() {
									}.getType());
							if (resultList != null && resultList.size() > 0) {
								scoreRecords.addAll(resultList);
								// The adapter always receives the whole accumulated list, not just
								// the new page.
								adapter.setRecords(scoreRecords);
								adapter.notifyDataSetChanged();
								adjustListHeight();
								pageNo++;
							} else {
								ToastUtil.show(R.string.cant_get_data);
							}
						} else {
							// A server error with an empty msg shows nothing to the user.
							if (!TextUtils.isEmpty(message)) {
								new MessageDialog.Builder(ScoreOrderListActivity.this)
										.showMessage(message);
							}
						}
					} else {
						// Any message whose what is not 1 is shown as a network error.
						new MessageDialog.Builder(ScoreOrderListActivity.this).showMessage(R.string.network_error);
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

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull requests nothing; it only closes the footer indicator.
		pullRefreshView.onFooterRefreshComplete();
	}

	private Handler quoteHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null && msg.obj != null && msg.what == 3001) {
				DataCenterMessage message = (DataCenterMessage) msg.obj;
				StockRealtime realtime = message.getValue(null);

				// Later quotes for a cached code are ignored, so the stored price stays at the
				// first one received.
				if (isPriceCached(realtime.getCode())) {
					return false;
				}

				stockPrices.put(realtime.getCode(), realtime);

				onPriceChanged(realtime.getCode(),
						String.valueOf(realtime.getNewPrice()));
			}

			return false;
		}
	});

}
