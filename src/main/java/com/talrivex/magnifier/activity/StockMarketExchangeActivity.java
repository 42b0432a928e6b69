/*
 * Shows one stock's quote page. The code, name and code type come from the launching intent, and a
 * cached realtime quote fills the header immediately. StockMarketActivity then loads data into a
 * K-line widget and a trend widget stacked in one FrameLayout. Each realtime update replaces the
 * held quote, repaints the price and info views, and is written back to StockRealtimeCache.
 * Tapping the trend or K-line tab swaps which widget is visible; onCreate must create the widgets
 * before the stock is loaded, because onViewModelsReady hands the view models straight to them.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quote.widget.QiiKlineLandscapeWidget;
import com.wellebex.quote.widget.QwTrendViewTouchable;
import com.talrivex.magnifier.R;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.StockRealtimeCache;

public class StockMarketExchangeActivity extends StockMarketActivity implements View.OnClickListener {

	private String stockName;
	private String stockCode;
	private StockRealtime realtime;
	private String stockCodeType;
	/**
	 * Built from the intent's code and code type; it stays null when no stock_code was passed, in
	 * which case onStockLoaded ignores it and nothing is requested.
	 */
	private Stock stock2;

	private void loadIntentExtras(Intent intent) {
		if (intent != null) {
			stockName = intent.getStringExtra("stock_name");
			stockCode = intent.getStringExtra("stock_code");
			stockCodeType = intent.getStringExtra("stock_code_type");
			if (stockCode != null) {
				// A cached quote, if present, lets refreshPriceViews show prices before the first
				// network reply.
				realtime = StockRealtimeCache.getInstance().getStock(stockCode);
				stock2 = new Stock(stockCode, stockCodeType);
			}
			refreshStockHeader();
		}
	}

	private void bindClickListeners() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.tv_trend).setOnClickListener(this);
		findViewById(R.id.tv_kline).setOnClickListener(this);
	}

	private void refreshPriceViews() {
		if (realtime != null) {

			TextView newTv = (TextView) findViewById(R.id.tv_stock_price);
			TextView changeTv = (TextView) findViewById(R.id.tv_stock_price_change);
			TextView changeTimeTv = (TextView) findViewById(R.id.tv_stock_change_time);
			Resources resources = getResources();

			// Colour follows the sign of the change: negative is green, positive red, zero gray.
			// Zero takes the else branch, so it is shown with a leading "+" just like a rise.
			if (realtime.getPriceChange() < 0) {
				changeTv.setText(FinancialUtil.formatPrice(realtime.getPriceChange()) + "  "
						+ FinancialUtil.formatPercent(realtime.getPriceChangePercent()));
				newTv.setTextColor(resources.getColor(R.color.stock_green));
				changeTv.setTextColor(resources.getColor(R.color.stock_green));
			} else {
				changeTv.setText("+" + FinancialUtil.formatPrice(realtime.getPriceChange()) + "  +"
						+ FinancialUtil.formatPercent(realtime.getPriceChangePercent()));
				if (realtime.getPriceChange() > 0) {
					newTv.setTextColor(resources.getColor(R.color.stock_red));
					changeTv.setTextColor(resources.getColor(R.color.stock_red));
				} else if (realtime.getPriceChange() == 0) {
					newTv.setTextColor(resources.getColor(R.color.stock_gray));
					changeTv.setTextColor(resources.getColor(R.color.stock_gray));
				}

			}
			newTv.setText(FinancialUtil.formatPrice(realtime.getNewPrice()));
			// The timestamp is the device clock at repaint time, not a time carried by the quote.
			changeTimeTv.setText("数据更新于  " + DateUtil.formatTime(System.currentTimeMillis()));

			refreshInfoViews();
		}
	}

	/**
	 * Reads realtime without a null check; it is only called from refreshPriceViews after that
	 * check.
	 */
	private void refreshInfoViews() {
		TextView nameTv = (TextView) findViewById(R.id.tv_stock_information_name);
		TextView openTv = (TextView) findViewById(R.id.tv_open_price);
		TextView closeTv = (TextView) findViewById(R.id.tv_pre_close_price);
		TextView higherTv = (TextView) findViewById(R.id.tv_highest_price);
		TextView lowerTv = (TextView) findViewById(R.id.tv_lowest_price);
		TextView tvTotalVolume = (TextView) findViewById(R.id.tv_total_volume);

		nameTv.setText(String.format(getString(R.string.stock_information_name), realtime.getName()));
		openTv.setText(FinancialUtil.formatPrice(realtime.getOpenPrice()));
		closeTv.setText(FinancialUtil.formatPrice(realtime.getPreClosePrice()));
		higherTv.setText(FinancialUtil.formatPrice(realtime.getHighPrice()));
		lowerTv.setText(FinancialUtil.formatPrice(realtime.getLowPrice()));
		tvTotalVolume.setText(FinancialUtil.formatPrice(realtime.getTotalVolume()));
	}

	private QiiKlineLandscapeWidget klineView;
	private QwTrendViewTouchable trendView;

	/**
	 * The null checks make repeated calls add each widget only once; the K-line widget starts
	 * invisible, so the trend view is the default tab.
	 */
	protected void initQuoteWidgets() {
		FrameLayout widgetQuoteFyt = (FrameLayout) findViewById(R.id.widget_quote);
		if (klineView == null) {
			klineView = new QiiKlineLandscapeWidget(this);
			widgetQuoteFyt.addView(klineView);
			klineView.setVisibility(View.INVISIBLE);
		}
		if (trendView == null) {
			trendView = new QwTrendViewTouchable(this);
			widgetQuoteFyt.addView(trendView);
		}
	}

	@Override
	protected void onRealtimeUpdated(StockRealtime realtime) {
		this.realtime = realtime;
		// Caching the latest quote lets a later opening of the same code start from it.
		StockRealtimeCache.getInstance().putStock(this.realtime);
		refreshPriceViews();
	}

	@Override
	protected void onKlineUpdated(KlineViewModel klineViewModel) {
		// The base class has already set the data on the view model, so a redraw is all that is
		// needed here.
		klineView.invalidate();
	}

	@Override
	protected void onViewModelsReady(KlineViewModel klineViewModel, TrendViewModel trendViewModel) {
		trendView.setTrendViewModel(trendViewModel);
		klineView.setViewModel(klineViewModel);
	}

	@Override
	protected void onTrendUpdated(TrendViewModel trendViewModel) {
		trendView.invalidate();
	}

	protected void showTrend() {
		findViewById(R.id.tv_trend).setBackgroundResource(R.drawable.layer_orange_bottom_border_white);
		findViewById(R.id.tv_kline).setBackgroundColor(getResources().getColor(android.R.color.white));
		trendView.setVisibility(View.VISIBLE);
		trendView.invalidate();
		klineView.setVisibility(View.INVISIBLE);
	}

	protected void showKline() {
		findViewById(R.id.tv_kline).setBackgroundResource(R.drawable.layer_orange_bottom_border_white);
		findViewById(R.id.tv_trend).setBackgroundColor(getResources().getColor(android.R.color.white));
		klineView.setVisibility(View.VISIBLE);
		// The K-line view is reset each time its tab is shown, while the trend view is only
		// redrawn.
		klineView.reset();
		trendView.setVisibility(View.INVISIBLE);
	}

	protected void refreshStockHeader() {
		TextView tvStockName = (TextView) findViewById(R.id.tv_stock_name);
		TextView tvStockCode = (TextView) findViewById(R.id.tv_stock_code);
		// The header keeps its layout text unless both name and code are non-empty.
		if (!TextUtils.isEmpty(stockName) && !TextUtils.isEmpty(stockCode)) {
			tvStockName.setText(stockName);
			tvStockCode.setText(stockCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_search:
				startActivityForResult(new Intent(this, StockSearchActivity.class), 0);
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_trend:
				showTrend();
				break;
			case R.id.tv_kline:
				showKline();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockmarketexchange);
		initQuoteWidgets();
		// Extras must be read before onStockLoaded because they build stock2, and the widgets must
		// already exist since onStockLoaded hands them their view models.
		loadIntentExtras(getIntent());
		bindClickListeners();
		refreshPriceViews();
		onStockLoaded(stock2);
	}

}
