/*
 * Drives a stock quote screen. Once a Stock is known, either from a code lookup through
 * H5DataCenter or handed in via onStockLoaded, it builds K-line and trend view models and passes
 * them to the subclass. It then requests trend, history and realtime data, whose replies arrive on
 * four Handlers and are forwarded to the abstract callbacks. A per-second broadcast repeats the
 * data requests every REFRESH_INTERVAL ticks. Both load paths create the view models before
 * sending any request, so they exist when the kline and trend replies arrive; the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.talrivex.magnifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;

import java.util.ArrayList;

public abstract class StockMarketActivity extends BaseActivity {

	/* 刷新行情的时间间隔, 以秒为单位 */
	public final static int REFRESH_INTERVAL = 3;

	/**
	 * Counts received per-second broadcasts; it is never reset, so the refresh cadence keeps its
	 * phase across stock changes.
	 */
	private int tickCount = 0;

	private BroadcastReceiver secondReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action counts as a tick; onSecondTick sees the count before the increment,
			// so the first broadcast reports 0.
			if ("com.action.update_per_second".equals(intent.getAction())) {
				onSecondTick(tickCount);
				++tickCount;

				// With REFRESH_INTERVAL 3 the data is refetched on the third, sixth, ninth
				// broadcast and so on, and only when the sender set is_stock_refresh; before a
				// stock is loaded both request methods return without doing anything.
				if ((tickCount % REFRESH_INTERVAL) == 0 && intent.getBooleanExtra("is_stock_refresh", false)) {
					requestStockData();
					requestRealtime();
				}
			}
		}
	};

	private Stock stock;
	private KlineViewModel klineViewModel;
	private TrendViewModel trendViewModel;

	/**
	 * Handles the lookup started by loadStockByCode; like the other handlers it is built without a
	 * Looper, so it runs on the thread that creates the activity.
	 */
	private Handler stockInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null || msg.obj == null)
				return;

			if (msg.what == 3002) {
				DataCenterMessage dcm = (DataCenterMessage) msg.obj;
				ArrayList stocks = dcm.getValue(null);
				// An empty result, or one whose first entry is null, leaves the current stock and
				// view models unchanged.
				if (stocks == null || stocks.isEmpty() || stocks.get(0) == null)
					return;

				stock = (Stock) stocks.get(0);

				// The view models are replaced before any request, so the kline and trend replies
				// are applied to models built for this stock.
				klineViewModel = new KlineViewModel(stock);
				trendViewModel = new TrendViewModel(stock);
				onViewModelsReady(klineViewModel, trendViewModel);

				requestStockData();
				requestRealtime();
			}
		}
	};

	private Handler realtimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null || msg.obj == null)
				return;

			if (msg.what == 3001) {
				DataCenterMessage dcm = (DataCenterMessage) msg.obj;
				// Passed to the subclass unchecked, exactly as returned by the data center.
				StockRealtime sInfo = (StockRealtime) dcm.getValue(null);
				onRealtimeUpdated(sInfo);
			}
		}
	};

	private Handler klineDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null || msg.obj == null)
				return;

			if (msg.what == 6002) {
				DataCenterMessage dcm = (DataCenterMessage) msg.obj;
				ArrayList dataList = dcm.getValue(null);
				// Replaces the kline model's data with the whole returned list, then lets the
				// subclass redraw.
				klineViewModel.setData(dataList);
				onKlineUpdated(klineViewModel);
			}
		}
	};

	private Handler trendDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null || msg.obj == null)
				return;

			if (msg.what == 6001) {
				DataCenterMessage dcm = (DataCenterMessage) msg.obj;
				StockTrendData trend = (StockTrendData) dcm.getValue(null);
				trendViewModel.setData(trend);
				onTrendUpdated(trendViewModel);
			}
		}
	};

	private void registerSecondReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.update_per_second");
		registerReceiver(secondReceiver, intentFilter);
	}

	/*-
	 * Implement this and do whatever you want after the view models for the
	 * stock were created.
	 */
	protected abstract void onViewModelsReady(KlineViewModel klineViewModel, TrendViewModel trendViewModel);

	protected abstract void onKlineUpdated(KlineViewModel klineViewModel);

	protected abstract void onTrendUpdated(TrendViewModel trendViewModel);

	protected abstract void onRealtimeUpdated(StockRealtime realtime);

	/**
	 * Null or empty codes are ignored; otherwise the first match (index 0) arrives in
	 * stockInfoHandler.
	 */
	protected void loadStockByCode(String code) {
		if (TextUtils.isEmpty(code))
			return;
		H5DataCenter.getInstance().requestCodeByIndex(code, 0, stockInfoHandler, null);
	}

	private void requestRealtime() {
		H5DataCenter dataCenter = H5DataCenter.getInstance();
		if (dataCenter != null && stock != null) {
			dataCenter.requestStock(stock, realtimeHandler, null);
		}
	}

	protected void onSecondTick(int count) {
		// Override this, and get updates every second.
	}

	/**
	 * Follows the same path as stockInfoHandler for callers that already hold a Stock; a null
	 * stock is ignored.
	 */
	protected void onStockLoaded(Stock stock) {
		if (stock == null)
			return;

		this.stock = stock;
		klineViewModel = new KlineViewModel(this.stock);
		trendViewModel = new TrendViewModel(this.stock);
		onViewModelsReady(klineViewModel, trendViewModel);
		requestStockData();
		requestRealtime();
	}

	private void requestStockData() {
		H5DataCenter dataCenter = H5DataCenter.getInstance();
		if (dataCenter != null && stock != null) {
			// Both requests go out together; the trend reply goes to trendDataHandler and the
			// history reply to klineDataHandler.
			dataCenter.requestStockRange(stock, 0, 0, trendDataHandler, null);
			dataCenter.requestStockHistory(stock, 0l, 0l, 6, 100, klineDataHandler, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_deal);
		registerSecondReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerSecondReceiver in onCreate, so the receiver is not left registered
		// after the activity is destroyed.
		unregisterReceiver(secondReceiver);
	}

}
