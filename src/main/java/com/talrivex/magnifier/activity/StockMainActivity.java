/*
 * Shows one stock's live quote with trend and candlestick charts, and lets a logged-in user pick a
 * financing amount and place a buy order, or open the sale screen for a stock they already hold.
 * onCreate reads the launch intent, builds the widgets, requests the amount list and starts quote
 * loading by code. Incoming quotes update the shared realtime field, which drives price colouring,
 * the strike-through on unaffordable amounts and the auto-selection of the first affordable
 * amount. A buy first fetches the stock's status, then opens the order screen only if the user has
 * agreed to the protocol; otherwise it opens the protocol, whose result brings control back to
 * openOrderPay.
 */
package com.talrivex.magnifier.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.StockRealtime;
import com.wellebex.quote.widget.QiiKlineLandscapeWidget;
import com.wellebex.quote.widget.QwTrendViewTouchable;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.trade.OrderPayActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.anim.CollapseAnimation;
import com.talrivex.magnifier.anim.ExpandAnimation;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.model.newmodel.FinancyAllocation;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.StockStatus;
import cn.bvin.lib.module.net.volley.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.DisplayUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.StockRealtimeCache;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/** 股票主页面(行情和委托下单) */
public class StockMainActivity extends StockMarketActivity implements View.OnClickListener {

	// UI
	private QwTrendViewTouchable trendView;
	/**
	 * Both chart widgets share the quote FrameLayout; only one is visible at a time, switched by
	 * showTrend and showKline.
	 */
	private QiiKlineLandscapeWidget klineView;
	private Button chooseAmountButton;
	/**
	 * Eight amount cells are created in code, four per table row; allocations beyond the eighth
	 * are never shown.
	 */
	private TextView purchaseQuantityView, amountViews[] = new TextView[8];

	// Data
	protected StockRealtime realtime;
	/**
	 * Set only by a successful status request; openOrderPay refuses to run while it is null.
	 */
	protected StockStatus stockStatus;
	protected HoldingStock holdingStock;
	private List<FinancyAllocation> financyAllocations;
	/**
	 * Zero means no amount is selected; resetTradeSelection returns it to zero.
	 */
	private double selectedAmount;
	/**
	 * Always a multiple of 100 shares, computed by updatePurchaseQuantity from selectedAmount and
	 * the current price.
	 */
	private int purchaseQuantity;
	private String stockName, stockCode;

	/**
	 * A null or empty list returns early and keeps any earlier list and cell text. Disabled
	 * entries are struck through and get no click listener, so they cannot be selected.
	 */
	private void showFinancyAllocations(List<FinancyAllocation> financyAllocations) {
		if (financyAllocations == null || financyAllocations.isEmpty()) {
			return;
		}

		this.financyAllocations = financyAllocations;

		for (int i = 0; i < financyAllocations.size() && i < amountViews.length; i++) {
			amountViews[i].setText(financyAllocations.get(i).getFinancyAllocation());
			if (financyAllocations.get(i).isEnable()) {
				amountViews[i].setOnClickListener(amountClickListener);
			} else {
				amountViews[i].setPaintFlags(amountViews[i].getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
		// Runs after the cells are filled because auto-selection clicks the cells themselves.
		autoSelectAffordableAmount();
	}

	/** Read and save data from intent */
	private void readIntentExtras(Intent intent) {
		// 从市场进入股票
		stockName = intent.getStringExtra("stock_name");
		// When a holding stock is also passed, the lookup below overwrites this realtime, so the
		// holding's order number wins.
		stockCode = intent.getStringExtra("stock_code");
		if (stockCode != null) {
			realtime = StockRealtimeCache.getInstance().getStock(stockCode);
		}
		// 从持仓进入股票
		holdingStock = intent.getParcelableExtra("stock");
		if (holdingStock != null) {
			realtime = StockRealtimeCache.getInstance().getStock(holdingStock.getOrderNo());
		}
	}

	/** Apply "follow buy", "sell" mode to this activity */
	private void applyBuyOrSellMode(Intent intent) {
		// A missing extra hides the order panel; any value shows it, and only "follow_buy" also
		// relabels the buy button and hides three tab rows.
		String buyOrSell = intent.getStringExtra("buy_or_sell");
		if (buyOrSell != null) {
			Button buyButton = (Button) findViewById(R.id.btn_buy);
			if (buyOrSell.equals("follow_buy")) {
				// 跟买
				buyButton.setText(R.string.follow_buy);
				findViewById(R.id.tab_row_2).setVisibility(View.GONE);
				findViewById(R.id.tab_row_3).setVisibility(View.GONE);
				findViewById(R.id.tab_row_5).setVisibility(View.GONE);
			}
			findViewById(R.id.layout_order_information).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_stock_information).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_bottom_arrow).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.layout_order_information).setVisibility(View.GONE);
			findViewById(R.id.layout_stock_information).setVisibility(View.VISIBLE);
		}
	}

	private void initTradeAmountViews() {
		TableRow row1 = (TableRow) findViewById(R.id.row1);
		TableRow row2 = (TableRow) findViewById(R.id.row2);
		// Each cell starts with the text "0", which refreshAmountButtons parses as an amount until
		// real allocations arrive.
		for (int i = 0; i < 8; i++) {
			int margin = (int) DisplayUtil.dpToPx(8);
			amountViews[i] = new TextView(this);
			amountViews[i].setPadding(0, margin, 0, margin);
			amountViews[i].setGravity(Gravity.CENTER);
			amountViews[i].setText("0");
			amountViews[i].setTextColor(getResources().getColor(R.color.stock_information_gray));
			if (i < 4) {
				row1.addView(amountViews[i]);
			} else {
				row2.addView(amountViews[i]);
			}
		}

		// Requested only after all eight cells exist, because the callback writes into them.
		requestFinancyList();
	}

	/** 请求配资金额列表 */
	private void requestFinancyList() {
		ArrayList<NameValuePair> urlParamsMap = new ArrayList<NameValuePair>();
		HttpServiceHelper httpServiceHelper = new HttpServiceHelper();
		// No parameters are sent; the reply comes back through stockTraderHandler.
		httpServiceHelper.sendRequest("/financy/financy/getStockTraderList", urlParamsMap, stockTraderHandler);
	}

	/** 配资金额列表请求回调 */
	private Handler stockTraderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries the JSON body in obj; any other value is treated as a network
			// failure.
			if (msg.what == 1) {
				String json = (String) msg.obj;
				Type type = new TypeToken<Response<List<FinancyAllocation>>>() {
				}.getType();
				Response<List<FinancyAllocation>> response = new Gson().fromJson(json, type);
				if (response.isSuccess()) {
					showFinancyAllocations(response.getData());
				} else {
					ToastUtil.show(response.getMsg());
				}
			} else {
				ToastUtil.show(R.string.network_error);
			}
		}
	};

	/** 自动选择买入金额 */
	private void autoSelectAffordableAmount() {
		// Needs both the allocation list and a quote, and the buy buttons must be visible, so it
		// is called both when allocations arrive and on the first quote, whichever comes last.
		if (ListUtil.isEmpty(financyAllocations) || realtime == null || findViewById(R.id.layout_buy_buttons).getVisibility() != View.VISIBLE) {
			return;
		}
		for (int i = 0; i < financyAllocations.size() && i < amountViews.length; i++) {
			// A cell is affordable when one lot of 100 shares fits in 98% of its amount. Example:
			// price 12.50 gives 1250; amount 2000 gives 1960, so it is picked. Only the first
			// affordable cell is chosen.
			int amount = Integer.parseInt(financyAllocations.get(i).getFinancyAllocation());
			double newPrice = realtime.getNewPrice();
			if (newPrice == 0) {
				newPrice = realtime.getPreClosePrice();
			}
			if (newPrice * 100 <= amount * 0.98) {
				// The click runs amountClickListener, which sets selectedAmount and the quantity
				// text; the table is then toggled.
				this.amountViews[i].performClick();
				toggleFinancingAmounts();
				break;
			}
		}
	}

	/** 股票买入数量 */
	private void updatePurchaseQuantity() {
		if (realtime == null) {
			return;
		}

		// Falls back to the previous close when the latest price is zero, as auto-selection does.
		double amount = Double.valueOf(selectedAmount);
		double newPrice = realtime.getNewPrice();
		if (newPrice == 0) {
			newPrice = realtime.getPreClosePrice();
		}

		// 7: 停牌
		if (realtime.getTradeStatus() != StockRealtime.TRADE_STATUS_HALT && newPrice > 0) {
			// 按98%的配资金额计算可买数量
			purchaseQuantity = (int) ((amount * 0.98) / newPrice);
			// Rounds down to whole lots. Example: amount 10000 at 12.34 gives 9800 / 12.34 =
			// 794.16, so 794, then 700 shares.
			purchaseQuantity -= purchaseQuantity % 100; // 100股整数
		} else {
			purchaseQuantity = 0;
		}

		// Share of the amount actually used. For the example above: 700 × 12.34 = 8638, and 8638 /
		// 10000 × 100 gives 86.38%.
		double rate = ((purchaseQuantity * newPrice) / amount) * 100;

		String content = String.format(getResources().getString(R.string.purchase_quantity_and_utilization_rate), purchaseQuantity,
				FinancialUtil.formatPrice(rate) + "%");
		purchaseQuantityView.setText(content);
	}

	/** 重置配资金额选择状态 */
	private void resetTradeSelection() {
		// Clears highlighting on all eight cells, not only the one that was selected.
		for (int i = 0; i < amountViews.length; i++) {
			amountViews[i].setBackgroundResource(android.R.color.white);
			amountViews[i].setTextColor(getResources().getColor(R.color.stock_information_gray));
		}
		chooseAmountButton.setText(R.string.select_amount);
		purchaseQuantityView.setText(R.string.choose_trade_amount);
		selectedAmount = 0;
		purchaseQuantity = 0;
	}

	/** 打开委托下单页面 */
	private void openOrderPay() {
		// Both a chosen amount and a fetched status are required. This also guards the call made
		// after the protocol screen returns.
		if (selectedAmount == 0 || stockStatus == null) {
			return;
		}

		AppPrefs prefs = AppPrefs.getInstance();
		// Agreement is stored per user secret under the "hall_holding" key. Without it, the
		// protocol opens with request code 1, and a later result brings control back here.
		if (prefs.isProtocolAgreed(UserSession.getInstance().getUserSecret(), "hall_holding")) {
			OrderPayActivity.start(this, 0, stockStatus, selectedAmount, realtime.getNewPrice(), purchaseQuantity);
		} else {
			// 协议
			WebViewActivity.openProtocol(this, 1, "hall_holding");
		}
	}

	/** 打开平仓页面 */
	private void openStockSale() {
		if (holdingStock == null) {
			return;
		}
		// The sale screen opens only when a holding exists and the screen was launched with a
		// buy_or_sell extra. "follow_buy" is passed through unchanged, and any other value becomes
		// "sell".
		String buyOrSell = getIntent().getStringExtra("buy_or_sell");
		if (buyOrSell == null) {
			return;
		}
		Intent intent = new Intent(this, StockSaleActivity.class);
		intent.putExtra("stock", holdingStock);
		if (buyOrSell.equals("follow_buy")) {
			intent.putExtra("buy_or_sell", "follow_buy");
		} else {
			intent.putExtra("buy_or_sell", "sell");
		}
		startActivity(intent);
		// This screen closes before the transition is applied, so the sale screen replaces it.
		finish();
		overridePendingTransition(R.anim.fake_flip_in, R.anim.fake_flip_out);
	}

	private void toggleFinancingAmounts() {
		TableLayout tableLayout = (TableLayout) findViewById(R.id.table_layout_financing_amounts);
		// The arrow icon follows the table state: down after collapsing and up after expanding.
		if (tableLayout.getVisibility() == View.VISIBLE) {
			CollapseAnimation animation = new CollapseAnimation(tableLayout);
			tableLayout.startAnimation(animation);
			chooseAmountButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
		} else {
			ExpandAnimation animation = new ExpandAnimation(tableLayout);
			tableLayout.startAnimation(animation);
			chooseAmountButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
		}
	}

	/** '买入'按钮点击回调 */
	private void onBuyClicked() {
		// When logged in, the same button either submits the order or, with no amount chosen yet,
		// opens the amount table. Logged-out users get a dialog offering login.
		if (UserSession.getInstance().isLoggedIn()) {
			if (selectedAmount != 0) {// 委托
				requestStockStatus();
			} else {// 选择金额
				toggleFinancingAmounts();
			}
		} else {
		    new MessageDialog.Builder(this)
                    .setMessage(getString(R.string.not_login_cant_buy))
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity.start(StockMainActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.back, null)
                    .create()
                    .show();
		}
	}

	private void requestStockStatus() {
		if (realtime == null) {
			return;
		}
		// The progress dialog is dismissed on both success and error, so it cannot stay on screen
		// after the request ends.
		ProgressDialog.showProgress(StockMainActivity.this);
		Map<String, String> stockInfoMap = new HashMap<String, String>();
		stockInfoMap.put("stockCode", realtime.getCode());
		Type type = new TypeToken<Response<StockStatus>>() {
		}.getType();
		RequestManager.addRequest(new cn.bvin.lib.module.net.volley.GsonRequest(Request.Method.POST, ApiConfig.getHost() + "/market/market/stockStatus", stockInfoMap, type,
				new com.android.volley.Response.Listener<Response<StockStatus>>() {
					@Override
					public void onResponse(Response<StockStatus> response) {
						ProgressDialog.dismissProgress();
						if (response.isSuccess()) {
							// Stored before openOrderPay, which reads it as its second
							// precondition.
							stockStatus = response.getData();
							openOrderPay();
						} else {
							ToastUtil.show(response.getMsg());
						}
					}
				}, new SimpleErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						ProgressDialog.dismissProgress();
					}
				}));
	}

	/**
	 * Prefers the holding's order number, matching the precedence used in readIntentExtras.
	 */
	protected String getStockCode() {
		if (holdingStock != null) {
			return holdingStock.getOrderNo();
		}
		return stockCode;
	}

	/**
	 * The intent must be read before the widgets are built, because later steps use stockName,
	 * stockCode, holdingStock and the cached quote.
	 */
	protected void handleIntent(Intent intent) {
		if (intent != null) {
			this.readIntentExtras(intent);
			this.applyBuyOrSellMode(intent);
		}
	}

	@Override
	protected void onRealtimeUpdated(StockRealtime realtime) {
		// On the first quote it runs auto-selection, since the allocations may have arrived while
		// no price was known. Later quotes only refresh the display and the cache.
		if (this.realtime == null) {
			this.realtime = realtime;
			autoSelectAffordableAmount();
		}
		this.realtime = realtime;
		StockRealtimeCache.getInstance().putStock(this.realtime);
		refreshQuote();
	}

	@Override
	protected void onKlineUpdated(com.wellebex.quote.viewmodel.KlineViewModel kline) {
		klineView.invalidate();
	}

	@Override
	protected void onViewModelsReady(com.wellebex.quote.viewmodel.KlineViewModel kline, com.wellebex.quote.viewmodel.TrendViewModel trend) {
		trendView.setTrendViewModel(trend);
		klineView.setViewModel(kline);
	}

	@Override
	protected void onTrendUpdated(com.wellebex.quote.viewmodel.TrendViewModel trend) {
		trendView.invalidate();
	}

	/**
	 * Returns the layout that onCreate passes to setContentView.
	 */
	protected int requestRealtime() {
		return R.layout.activity_stock_main;
	}

	protected void requestStockData() {
		TextView stockNameView = (TextView) findViewById(R.id.tv_stock_name);
		TextView stockCodeView = (TextView) findViewById(R.id.tv_stock_code);

		if (!TextUtils.isEmpty(stockName) && !TextUtils.isEmpty(stockCode)) {
			stockNameView.setText(stockName);
			stockCodeView.setText(stockCode);
		}

		// A holding overrides the names from the intent: the name view gets its deal number, the
		// code view gets its order number, and the order panel is filled.
		if (holdingStock != null) {
			stockNameView.setText(holdingStock.getDealNo());
			stockCodeView.setText(holdingStock.getOrderNo());
			fillOrderInfo();
		}
	}

	protected void initWidgets() {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.widget_quote);
		// The null checks keep repeated calls from adding a second copy of each chart to the
		// frame. The candlestick chart starts hidden, so the trend chart shows first.
		if (klineView == null) {
			klineView = new QiiKlineLandscapeWidget(this);
			frameLayout.addView(klineView);
			klineView.setVisibility(View.INVISIBLE);
		}
		if (trendView == null) {
			trendView = new QwTrendViewTouchable(this);
			frameLayout.addView(trendView);
		}

		chooseAmountButton = (Button) findViewById(R.id.btn_choose_trade_amounts);
		purchaseQuantityView = (TextView) findViewById(R.id.tv_purchase_quantity);
		initTradeAmountViews();
	}

	protected void bindClickListeners() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.tv_trend).setOnClickListener(this);
		findViewById(R.id.tv_kline).setOnClickListener(this);
		findViewById(R.id.btn_choose_trade_amounts).setOnClickListener(this);
		findViewById(R.id.btn_buy).setOnClickListener(this);
		findViewById(R.id.layout_top).setOnClickListener(this);
		findViewById(R.id.ll_title).setOnClickListener(this);
	}

	/**
	 * Does nothing until a quote exists. Otherwise it colours the price by the sign of the change,
	 * using green for negative, red for positive and gray for zero.
	 */
	protected void refreshQuote() {
		if (realtime == null) {
			return;
		}
		TextView priceView = (TextView) findViewById(R.id.tv_stock_price);
		TextView priceChangeView = (TextView) findViewById(R.id.tv_stock_price_change);
		TextView yieldView = (TextView) findViewById(R.id.tv_yield);
		ImageView bottomArrow = (ImageView) findViewById(R.id.iv_bottom_arrow);
		Resources resources = getResources();

		if (realtime.getPriceChange() < 0) {
			priceChangeView.setText(FinancialUtil.formatPrice(realtime.getPriceChange()) + "  " + FinancialUtil.formatPercent(realtime.getPriceChangePercent()));
			priceView.setTextColor(resources.getColor(R.color.stock_green));
			priceChangeView.setTextColor(resources.getColor(R.color.stock_green));
			yieldView.setBackgroundResource(R.drawable.shape_stock_green_rounded);
			bottomArrow.setImageResource(R.drawable.bottom_arrow_green);
		} else {
			// Zero and positive changes both get a "+" prefix; only the colour differs.
			priceChangeView.setText("+" + FinancialUtil.formatPrice(realtime.getPriceChange()) + "  +" + FinancialUtil.formatPercent(realtime.getPriceChangePercent()));
			if (realtime.getPriceChange() > 0) {
				priceView.setTextColor(resources.getColor(R.color.stock_red));
				priceChangeView.setTextColor(resources.getColor(R.color.stock_red));
				yieldView.setBackgroundResource(R.drawable.shape_stock_red_rounded);
				bottomArrow.setImageResource(R.drawable.bottom_arrow_red);
			} else if (realtime.getPriceChange() == 0) {
				priceView.setTextColor(resources.getColor(R.color.stock_gray));
				priceChangeView.setTextColor(resources.getColor(R.color.stock_gray));
				yieldView.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
				bottomArrow.setImageResource(R.drawable.bottom_arrow_gray);
			}
		}

		// 7: 停牌
		if (realtime.getTradeStatus() == StockRealtime.TRADE_STATUS_HALT) {
			priceView.setText(R.string.trade_status_halt);
			priceView.setTextColor(resources.getColor(R.color.stock_gray));
			priceChangeView.setTextColor(resources.getColor(R.color.stock_gray));
			yieldView.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
			bottomArrow.setImageResource(R.drawable.bottom_arrow_gray);
		} else {
			priceView.setText(FinancialUtil.formatPrice(realtime.getNewPrice()));
		}
		fillStockInfo();
		// Runs on every quote, so a cell can become struck or unstruck as the price moves.
		refreshAmountButtons();
	}

	protected void refreshAmountButtons() {
		// Runs only while the amount table is not GONE and allocations exist. It uses the latest
		// price without the previous-close fallback.
		if (((TableLayout) findViewById(R.id.table_layout_financing_amounts)).getVisibility() != View.GONE && financyAllocations != null
				&& financyAllocations.size() > 0) {
			double newPrice = realtime.getNewPrice();
			for (int i = 0; i < amountViews.length; i++) {
				// Example: cell "1000" at price 12.00 gives 980, which is below 1200, so the cell
				// is struck and loses its listener; if it was the selected amount, the selection
				// is cleared. Placeholder "0" cells are struck whenever the price is positive.
				if ((Double.valueOf(amountViews[i].getText().toString()) * 0.98) < newPrice * 100) {
					// 如果不能买入，则加上删除线
					amountViews[i].setPaintFlags(amountViews[i].getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					amountViews[i].setOnClickListener(null);
					if (Double.valueOf(amountViews[i].getText().toString()) == selectedAmount) {
						resetTradeSelection();
					}
				} else {
					// 看是否为可用状态
					if (i < financyAllocations.size() && financyAllocations.get(i).isEnable()) {
						// A cell is re-enabled only if its allocation is enabled and it is
						// currently struck, so listeners are not attached twice.
						if ((amountViews[i].getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
							amountViews[i].setPaintFlags(amountViews[i].getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
							amountViews[i].setOnClickListener(amountClickListener);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads holdingStock without a null check; its only caller in this class checks first.
	 */
	protected void fillOrderInfo() {
		TextView orderNumberView = (TextView) findViewById(R.id.tv_order_number);
		TextView purchasePriceView = (TextView) findViewById(R.id.tv_purchase_price);
		TextView purchaseHoldingQuantityView = (TextView) findViewById(R.id.tv_purchase_stock_number);
		TextView marginView = (TextView) findViewById(R.id.tv_margin);
		TextView financingRateView = (TextView) findViewById(R.id.tv_financing_rate);
		TextView warningAmountView = (TextView) findViewById(R.id.tv_warning_amount);
		TextView closePositionAmountView = (TextView) findViewById(R.id.tv_close_position_amount);
		TextView purchaseDateView = (TextView) findViewById(R.id.tv_purchase_date);
		TextView expirationDateView = (TextView) findViewById(R.id.tv_expiration_date);

		orderNumberView.setText(String.format(getString(R.string.order_number), holdingStock.getName()));
		// 买入均价
		purchasePriceView.setText(FinancialUtil.formatPrice(holdingStock.getFee()));
		// 持股数量
		purchaseHoldingQuantityView.setText(FinancialUtil.formatVolume(holdingStock.getQuantity().doubleValue()));
		// 保证金
		marginView.setText(FinancialUtil.formatAmount(holdingStock.getSellPrice()));
		// 配比
		financingRateView.setText("1:" + holdingStock.getFlag());
		// 警戒线
		warningAmountView.setText(FinancialUtil.formatAmount(holdingStock.getBuyPrice()));
		// 平仓线
		closePositionAmountView.setText(FinancialUtil.formatAmount(holdingStock.getIncome()));
		// 购买日期
		purchaseDateView.setText(holdingStock.getDate());
		// 到期日
		expirationDateView.setText(holdingStock.getRemark());
	}

	protected void fillStockInfo() {
		TextView stockNameView = (TextView) findViewById(R.id.tv_stock_information_name);
		TextView openingPriceView = (TextView) findViewById(R.id.tv_open_price);
		TextView yesterdayPriceView = (TextView) findViewById(R.id.tv_pre_close_price);
		TextView highestPriceView = (TextView) findViewById(R.id.tv_highest_price);
		TextView lowestPriceView = (TextView) findViewById(R.id.tv_lowest_price);
		TextView volumeView = (TextView) findViewById(R.id.tv_total_volume);
		TextView turnoverRateView = (TextView) findViewById(R.id.tv_turnover_rate);
		TextView priceView = (TextView) findViewById(R.id.tv_current_price);
		TextView priceEarningsRatioView = (TextView) findViewById(R.id.tv_price_earnings_ratio);

		stockNameView.setText(String.format(getString(R.string.stock_information_name), realtime.getName()));
		openingPriceView.setText(FinancialUtil.formatPrice(realtime.getOpenPrice()));
		yesterdayPriceView.setText(FinancialUtil.formatPrice(realtime.getPreClosePrice()));
		highestPriceView.setText(FinancialUtil.formatPrice(realtime.getHighPrice()));
		lowestPriceView.setText(FinancialUtil.formatPrice(realtime.getLowPrice()));
		volumeView.setText(FinancialUtil.formatVolume(realtime.getTotalVolume()));
		// Turnover is scaled to a percentage and rounded half-up to two decimals, for example
		// 0.012345 gives 1.23.
		turnoverRateView.setText(BigDecimalUtil.multiply(realtime.getTurnoverRatio(), (double) 100).setScale(2, RoundingMode.HALF_UP).toString());
		priceView.setText(FinancialUtil.formatPrice(realtime.getNewPrice()));
		priceEarningsRatioView.setText("--");
	}

	/**
	 * The selected tab gets the orange bottom border and the other tab a white background. The
	 * charts swap visibility in the same frame.
	 */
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
		// The candlestick chart is reset each time it is shown; the trend chart is only redrawn.
		klineView.reset();
		trendView.setVisibility(View.INVISIBLE);
	}

	protected void openStockDetails() {
		String stockName, stockCode;
		stockName = this.stockName;
		stockCode = this.stockCode;

		// Same precedence as requestStockData: holding values replace those from the intent.
		if (holdingStock != null) {
			stockName = holdingStock.getDealNo();
			stockCode = holdingStock.getOrderNo();
		}

		Intent intent = new Intent(StockMainActivity.this, StockDetailsActivity.class);
		intent.putExtra("stock_name", stockName);
		intent.putExtra("stock_code", stockCode);
		startActivity(intent);
	}

	protected void onTopLayoutClicked() {
		openStockSale();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code. 90002 is passed back to this screen's
		// caller with the same data, and this screen closes.
		switch (resultCode) {
		case 90002:
			setResult(90002, data);
			finish();
			break;
		case 90008/* 协议确定 */:
			// Rechecks both preconditions and the stored agreement before opening the order
			// screen.
			openOrderPay();
			break;
		default:
			break;
		}
	}

	private View.OnClickListener amountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// 先清除状态
			resetTradeSelection();
			TextView selectedTextView = (TextView) view;
			selectedTextView.setBackgroundResource(R.drawable.shape_orange_rounded);
			selectedTextView.setTextColor(getResources().getColor(android.R.color.white));

			String formatText = getResources().getString(R.string.financing);
			chooseAmountButton.setText(String.format(formatText, selectedTextView.getText()));

			// The cell text is parsed back as the amount, for example "5000" becomes 5000.0.
			selectedAmount = Double.valueOf(selectedTextView.getText().toString());
			updatePurchaseQuantity();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_search) {
			// When opened from search, closing returns to that search page instead of opening
			// another one.
			if (getIntent().hasExtra("FROM_SEARCH_PAGE")) {
				finish();
			} else {
				StockSearchActivity.startFromSearchResult(this);
			}
		} else if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.tv_trend) {
			showTrend();
		} else if (id == R.id.tv_kline) {
			showKline();
		} else if (id == R.id.btn_buy) {
			onBuyClicked();
		} else if (id == R.id.btn_choose_trade_amounts) {
			toggleFinancingAmounts();
		} else if (id == R.id.layout_top) {
			onTopLayoutClicked();
		} else if (id == R.id.ll_title) {
			openStockDetails();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view must be set before any findViewById call in the steps below.
		setContentView(requestRealtime());

		handleIntent(getIntent());
		initWidgets();
		bindClickListeners();
		requestStockData();
		// Shows any cached quote right away, before fresh data arrives.
		refreshQuote();
		// Uses getStockCode, so a holding's order number takes precedence over the intent's stock
		// code.
		loadStockByCode(getStockCode());
	}

}
