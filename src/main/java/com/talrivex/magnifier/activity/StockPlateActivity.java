/*
 * Shows one plate. Its name, price, change and rise/fall counts come from the launching intent,
 * and its member stocks are fetched from the quote data center ten at a time in the chosen sort
 * direction. Each reply is cached in StockRealtimeCache and turned into list rows, and the list is
 * resized to fit all rows. Pulling the header down fetches the next page until totalStocks rows
 * have been requested. Switching between the rise and fall tabs clears the list, restarts paging
 * at zero and replaces dataHandler so replies to the earlier request are ignored; choosing a row
 * opens StockMainActivity for that stock.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.HotPlateAdapter;
import com.talrivex.magnifier.adapter.HotPlateAdapter.HotPlateItem;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.QuoteRequester;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.StockRealtimeCache;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 热门板块 */
public class StockPlateActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private HotPlateAdapter adapter;
	private ListView plateList;
	private PullToRefreshView refreshView;
	private TextView titleView;
	private TextView priceView;
	private TextView priceChangeView;
	private TextView riseCountView;
	private TextView fallCountView;
	private LinearLayout riseLayout;
	private LinearLayout fallLayout;
	private View riseIndicator;
	private View fallIndicator;
	private QuoteRequester dataCenter;

	private int sortDirection;
	private ImageView searchIcon;

	private String blockCode;
	private String blockName;
	private String priceChangePercent;
	private String blockPrice;
	private int fallCount;
	private int riseCount;

	/**
	 * Offset of the next page; it advances by the number of rows the server returned, including
	 * rows filtered out of the list.
	 */
	private int loadedCount = 0;
	private int totalStocks;

	List<HotPlateItem> stockItems = new ArrayList<HotPlateItem>();

	private void requestPlateStocks() {
		if (dataCenter != null && dataHandler != null) {
			// Compares loadedCount, not shown rows, against the total from the intent.
			if (loadedCount >= totalStocks) {
				return;
			}

			// Requests 10 rows starting at loadedCount, for example offsets 0, 10 and 20 on
			// successive pulls.
			dataCenter.requestCodeHistory(blockCode, "XBHS.HY", sortDirection, loadedCount, 10, dataHandler, null);
		}
	}

	/**
	 * Sums each row's measured height plus the dividers between rows, so the ListView takes its
	 * full height instead of scrolling on its own; three 100-pixel rows with 1-pixel dividers give
	 * 302.
	 */
	private void fitListHeight() {
		int height = 0;
		for (int i = 0; i < adapter.getCount(); ++i) {
			View view = adapter.getView(i, null, plateList);
			view.measure(0, 0);
			height += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams lp = plateList.getLayoutParams();
		lp.height = height + ((stockItems.size() - 1) * plateList.getDividerHeight());
		plateList.setLayoutParams(lp);
	}

	private final Handler.Callback dataCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (!isFinishing()) {
				// The pull indicator is stopped on every message while the activity is alive,
				// whether or not the message is used.
				refreshView.onHeaderRefreshComplete();
				// A message whose target is not the current dataHandler comes from a request made
				// before the last tab switch and is dropped.
				if (msg != null && msg.obj != null && msg.what == 8001 && msg.getTarget() == dataHandler) {
					DataCenterMessage dcm = (DataCenterMessage) msg.obj;
					ArrayList<StockRealtime> sInfos = dcm.getValue(null);
					int size = sInfos.size();
					for (int i = 0; i < size; ++i) {
						StockRealtime stockRealtime = sInfos.get(i);
						if (stockRealtime != null) {
							StockRealtimeCache.getInstance().putStock(stockRealtime);
							HotPlateItem item = adapter.new HotPlateItem();
							item.name = stockRealtime.getName();
							item.changePercent = FinancialUtil.formatPercent(stockRealtime.getPriceChangePercent());
							item.code = stockRealtime.getCode();
							item.price = String.valueOf(stockRealtime.getNewPrice());
							item.status = stockRealtime.getTradeStatus();

							// Stocks with a GEM code type or a name containing "ST" are still
							// cached above but are not added to the list.
							if (stockRealtime.getCodeType().contains("GEM") || item.name.contains("ST")) {
								continue;
							}
							stockItems.add(item);
							// ST不在列表显示
						}
					}
					adapter.setItems(stockItems);
					adapter.notifyDataSetChanged();
					// With 10 returned and 2 skipped, 8 rows are added and loadedCount still
					// advances by 10, keeping the offset in step with the server's list.
					loadedCount += size;

					fitListHeight();
				}
			}
			// Returning false lets the Handler's own handleMessage run afterwards, which does
			// nothing here.
			return false;
		}
	};

	private Handler dataHandler = new Handler(dataCallback);

	protected void initViews() {
		plateList = (ListView) findViewById(R.id.lv_plate);
		refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		titleView = (TextView) findViewById(R.id.tv_title);
		priceView = (TextView) findViewById(R.id.tv_plate_price);
		priceChangeView = (TextView) findViewById(R.id.tv_plate_price_change);
		riseCountView = (TextView) findViewById(R.id.tv_rise_count);
		fallCountView = (TextView) findViewById(R.id.tv_fall_count);

		riseLayout = (LinearLayout) findViewById(R.id.layout_rise);
		fallLayout = (LinearLayout) findViewById(R.id.layout_fall);

		riseLayout.setOnClickListener(this);
		fallLayout.setOnClickListener(this);

		riseIndicator = findViewById(R.id.view_rise_state);
		fallIndicator = findViewById(R.id.view_fall_state);

		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(this);

		Resources resources = getResources();

		// 载入板块信息
		titleView.setText(blockName);
		priceView.setText(blockPrice);

		// Needs a non-empty price_change_percent extra; a value starting with '-' gets a leading
		// space instead of "+", so "1.2%" shows as "+1.2%".
		char startOfPercent = priceChangePercent.charAt(0);
		String symbol = startOfPercent == '-' ? " " : "+";
		priceChangeView.setText(symbol + priceChangePercent);

		riseCountView.setText(resources.getString(R.string.rise) + riseCount);
		fallCountView.setText(resources.getString(R.string.fall) + fallCount);

		plateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				HotPlateItem item = (HotPlateItem) adapter.getItem(position);
				if (item != null) {
					Intent intent = new Intent(StockPlateActivity.this, StockMainActivity.class);
					intent.putExtra("stock_name", item.name);
					intent.putExtra("stock_code", item.code);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * Pulling down loads the next page rather than reloading; once every row has been requested it
	 * just stops the indicator and shows a toast.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		dataCenter = H5DataCenter.getInstance();
		if (loadedCount < totalStocks) {
			requestPlateStocks();
		} else {
			refreshView.onHeaderRefreshComplete();
			ToastUtil.show(R.string.cant_get_data);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// we don't do any thing when pulling up.
		refreshView.onFooterRefreshComplete();
	}

	@Override
	public void initData() {
		adapter = new HotPlateAdapter(StockPlateActivity.this);
		plateList.setAdapter(adapter);

		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());

		// The first load uses direction 1, the same as the rise tab.
		dataCenter = H5DataCenter.getInstance();
		sortDirection = 1;
		requestPlateStocks();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 90002:
				// Passes this result and its data to the caller and closes, so the result travels
				// back through this screen.
				setResult(90002, data);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.layout_rise) {
			stockItems.clear();
			adapter.setItems(stockItems);
			adapter.notifyDataSetChanged();
			loadedCount = 0;
			// A fresh handler makes any reply still pending for the old sort fail the target check
			// in dataCallback.
			dataHandler = new Handler(dataCallback);

			sortDirection = 1;

			riseIndicator.setVisibility(View.VISIBLE);
			fallIndicator.setVisibility(View.INVISIBLE);
			requestPlateStocks();
		} else if (id == R.id.layout_fall) {
			stockItems.clear();
			adapter.setItems(stockItems);
			adapter.notifyDataSetChanged();
			loadedCount = 0;
			dataHandler = new Handler(dataCallback);

			sortDirection = 0;

			riseIndicator.setVisibility(View.INVISIBLE);
			fallIndicator.setVisibility(View.VISIBLE);
			requestPlateStocks();
		} else if (id == R.id.iv_search) {
			startActivityForResult(new Intent(this, StockSearchActivity.class), 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stock_plate);

		// 载入相关信息
		Intent intent = getIntent();
		blockCode = intent.getStringExtra("block_code");
		blockName = intent.getStringExtra("block_name");

		blockPrice = intent.getStringExtra("block_price");
		// The price extra must parse as a number; it is multiplied by 1000 before formatting.
		blockPrice = Util.formatDecimal(Double.valueOf(blockPrice) * 1000d);

		fallCount = intent.getIntExtra("fall_count", 0);
		riseCount = intent.getIntExtra("rise_count", 0);
		totalStocks = intent.getIntExtra("total_stocks", 0);

		priceChangePercent = intent.getStringExtra("price_change_percent");

		// Extras are read first because initViews writes them into views, and initViews must run
		// before initData, which uses the list and refresh view it looks up.
		initViews();

		initData();
	}
}
