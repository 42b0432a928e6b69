/*
 * Shows one held position for either selling or follow-buying, chosen by the "buy_or_sell" intent
 * extra. handleIntent loads the position and its cached quote, then switches the layout between
 * the sell and buy layouts. Each realtime update refreshes the static labels and the live price,
 * profit and sale button. A confirmed sale posts to "/order/order/sale"; on success the order id
 * is stored and "/order/order/orderStatus" is polled until a final status arrives or the tick
 * counter driven by onSecondTick clears awaitingOrderStatus, after which the screen closes.
 */
package com.talrivex.magnifier.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.service.TimerService;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.StockRealtimeCache;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 卖出详情
 */
public class StockSaleActivity extends StockMainActivity implements View.OnClickListener{
	/**
	 * Order id returned by a successful sale request and sent with every status poll.
	 */
	private Long orderId;
	/**
	 * Set when a sale is accepted and cleared after five ticks; while it is true,
	 * resetTradeSelection keeps polling instead of finishing.
	 */
	private boolean awaitingOrderStatus;
	/**
	 * Tick counter, reset to 0 when a sale is accepted, so polling runs for about five ticks after
	 * submission.
	 */
	private int pollCount;

	@Override
	protected void onSecondTick(int seconds) {
		super.onSecondTick(seconds);

		// Incremented before the check, so the fifth tick after the reset is the one that hits 5;
		// the exact equality only matters while a poll window is open.
		pollCount++;

		if (awaitingOrderStatus) {
			if (pollCount == 5) {
				awaitingOrderStatus = false;
			}
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		// holdingStock and realtime must be loaded before the layout switch, because later
		// refreshes read them.
		if (intent != null) {
			// Fills holdingStock and realtime from the "stock" extra and the quote cache.
			applyBuyOrSellMode(intent);
			readIntentExtras(intent);
		}
	}

	@Override
	protected void onRealtimeUpdated(StockRealtime stockRealtime) {
		// The superclass handles the update first; the labels below are then rebuilt from
		// holdingStock.
		super.onRealtimeUpdated(stockRealtime);

		// 刷新证券信息
		requestStockData();
	}

	@Override
	protected int requestRealtime() {
		// Supplies the layout resource used by this screen.
		return R.layout.activity_stock_sale;
	}

	@Override
	protected void requestStockData() {

		// Without a parcelled position there is nothing to label, so the view is left as inflated.
		if (holdingStock != null) {
			TextView stockName = (TextView) findViewById(R.id.tv_stock_name);
			TextView stockCode = (TextView) findViewById(R.id.tv_stock_code);
			TextView positionProfitTxt = (TextView) findViewById(R.id.tv_position_profit_txt);

			stockName.setText(holdingStock.getName());
			stockCode.setText(holdingStock.getOrderNo());
			String positionProfitUnit = getResources().getString(R.string.position_profit_unit);

			// Type 0 means a cash position shown in yuan; any other type is shown in points.
			if (holdingStock.getType().equals(0)) {
				positionProfitTxt.setText(String.format(positionProfitUnit, "元"));
			} else {
				positionProfitTxt.setText(String.format(positionProfitUnit, "积分"));
			}
			// Outside sell mode the label is replaced with the profit-rate text, matching
			// refreshQuote, which shows a percentage in that mode.
			if (!getIntent().getStringExtra("buy_or_sell").equals("sell")) {
				positionProfitTxt.setText(R.string.position_profit_rate);
			}

			fillOrderInfo();
		}
	}

	@Override
	protected void bindClickListeners() {
		super.bindClickListeners();

		findViewById(R.id.btn_sell).setOnClickListener(this);
		findViewById(R.id.btn_contract_renewal).setOnClickListener(this);
	}

	@Override
	protected void refreshQuote() {
		// Both the quote and the position are needed, because the position's prices are
		// overwritten from the quote before anything is drawn.
		if (realtime != null && holdingStock != null) {
			TextView profitStatus = (TextView) findViewById(R.id.tv_profit_status);
			TextView profit = (TextView) findViewById(R.id.tv_profit);
			LinearLayout layoutBackground = (LinearLayout) findViewById(R.id.layout_background);
			TextView tv_stock_price_change = (TextView) findViewById(R.id.tv_stock_price_change);

			holdingStock.setClosePrice(realtime.getNewPrice());
			holdingStock.setCategory((int) realtime.getTradeStatus());
			holdingStock.setProfitLoss(realtime.getPreClosePrice());

			// 收益
			Double incomeAmount = holdingStock.getIncomeAmount();

			// 当前实时价
			Double closePrice = holdingStock.getClosePrice();

			// 平仓时展示亏盈
			if (holdingStock.isSettled() || holdingStock.isExpired()) {
				// A settled or expired position shows its realised profit and stored price instead
				// of the live ones.
				incomeAmount = holdingStock.getHoldingProfit();
				closePrice = holdingStock.getProfitLoss();
			}

			// 股票价格
			String priceText;

			// A zero price is treated as no quote: dashes are shown, the sign is cleared and the
			// neutral background is used.
			if (closePrice == 0) {
				priceText = "--  --  --";
				profit.setText("--");
				profitStatus.setText("");

				// 背景图
				layoutBackground.setBackgroundResource(R.drawable.background_05);
			} else {
				priceText = buildPriceChangeText(closePrice);
			}

			tv_stock_price_change.setText(priceText);

			// 正数取 “+” , 负数取 “-”
			if (closePrice != 0) {
				// Zero profit is shown as "+" on the neutral background; losses use background_07
				// and gains background_06.
				if (incomeAmount == 0) {
					profitStatus.setText("+");
					layoutBackground.setBackgroundResource(R.drawable.background_05);
				} else if (incomeAmount < 0) {
					profitStatus.setText("-");
					layoutBackground.setBackgroundResource(R.drawable.background_07);
				} else {
					profitStatus.setText("+");
					layoutBackground.setBackgroundResource(R.drawable.background_06);
				}

				// The absolute value is formatted, so the sign shown comes only from profitStatus.
				BigDecimal income = new BigDecimal(incomeAmount);
				if (holdingStock.getType().intValue() == 0) {// 元
					profit.setText(FinancialUtil.formatAmount(income.abs()));
				} else {// 积分
					profit.setText(FinancialUtil.formatScore(income.abs()));
				}
				// 收益率
				if (!getIntent().getStringExtra("buy_or_sell").equals("sell")) {
					// Rate is income × 100 / sellPrice, rounded half-even to 2 places, then made
					// absolute; for example, income 25 on a sell price 1000 gives 2500 / 1000 =
					// 2.50, shown with "%".
					BigDecimal hundred = new BigDecimal(100);
					profit.setText(FinancialUtil.formatPrice(income.multiply(hundred).divide(new BigDecimal(holdingStock.getSellPrice()), 2, RoundingMode.HALF_EVEN).abs().doubleValue()) + "%");
				}
			}

			Button sale = (Button) findViewById(R.id.btn_sell);

			MarketInfo marketInfo = TimerService.createMarketInfo();
			// Checks run in order: closed market, then settled, then isDateValid; only when none
			// applies is a market-price sale allowed.
			if (marketInfo.getMarketStatus() == 0) {
				sale.setText(marketInfo.getMarketDesc());
				sale.setEnabled(false);
			} else if (holdingStock.isSettled()) {
				sale.setText(R.string.trade_status_halt);
				sale.setEnabled(false);
			} else if (holdingStock.isDateValid()) {
				sale.setText(R.string.sale_next_trade_day);
				sale.setEnabled(false);
			} else {
				sale.setText(R.string.market_price_sale);
				sale.setEnabled(true);
			}

			fillStockInfo();

			refreshAmountButtons();
		}
	}

	@Override
	protected void onTopLayoutClicked() {
		initTradeAmountViews();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.btn_contract_renewal:
				// 续期
				ToastUtil.show("敬请期待");
				break;
			case R.id.btn_sell:
				// 完成卖出
				requestFinancyList();
				break;
		}
	}

	/**
	 * Both modes show the order and stock information; sell mode shows the sell buttons, and buy
	 * mode shows follow-buy and hides three table rows.
	 */
	private void readIntentExtras(Intent intent) {
		// 买入-卖出界面UI相互切换
		if (intent.getStringExtra("buy_or_sell").equals("sell")) {
			findViewById(R.id.layout_sell_buttons).setVisibility(View.VISIBLE);
			findViewById(R.id.table_layout_financing_amounts).setVisibility(View.GONE);
			findViewById(R.id.layout_buy_buttons).setVisibility(View.GONE);
			findViewById(R.id.layout_order_information).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_stock_information).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.layout_sell_buttons).setVisibility(View.GONE);
			findViewById(R.id.table_layout_financing_amounts).setVisibility(View.GONE);
			findViewById(R.id.layout_buy_buttons).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_buy)).setText(R.string.follow_buy);
			findViewById(R.id.tab_row_2).setVisibility(View.GONE);
			findViewById(R.id.tab_row_3).setVisibility(View.GONE);
			findViewById(R.id.tab_row_5).setVisibility(View.GONE);
			findViewById(R.id.layout_order_information).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_stock_information).setVisibility(View.VISIBLE);
		}
	}

	private void applyBuyOrSellMode(Intent intent) {
		// May be null; every later refresh checks holdingStock before using it.
		holdingStock = (HoldingStock) intent.getParcelableExtra("stock");

		if (holdingStock != null) {
			// The quote comes from the shared cache keyed by the order number, and can be null
			// until an update arrives.
			realtime = StockRealtimeCache.getInstance().getStock(holdingStock.getOrderNo());
		}
	}

	// 切换到买卖主界面
	private void initTradeAmountViews() {
		if (holdingStock != null) {
			String buyOrSell = getIntent().getStringExtra("buy_or_sell");

			// Reopens the main trading screen with the same position, then finishes this one so
			// the two don't stack.
			Intent intent = new Intent(this, StockMainActivity.class);
			intent.putExtra("stock", holdingStock);
			if (buyOrSell.equals("sell")) {
				intent.putExtra("buy_or_sell", "sell");
			} else {
				intent.putExtra("buy_or_sell", "follow_buy");
			}
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.fake_flip_in, R.anim.fake_flip_out);
		}
	}

	private void requestFinancyList() {
		// 确认卖出
		new MessageDialog.Builder(this).setMessage("是否确认以市价卖出?").setNegativeButton(R.string.negative, null).setPositiveButton(R.string.submit_again, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				autoSelectAffordableAmount();
			}
		}).create().show();
	}

	/**
	 * Submits a market sale at the latest realtime price. It needs both holdingStock and
	 * realtime to be set.
	 */
	private void autoSelectAffordableAmount() {
		// Sends the sale request: the session token, the position's stock id as orderId, the
		// latest price as the sale price, and the current time. submitHandler receives the reply.
		ProgressDialog.showProgress(StockSaleActivity.this);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
		params.add(new BasicNameValuePair("orderId", holdingStock.getStockId() + ""));
		params.add(new BasicNameValuePair("userSalePrice", realtime.getNewPrice() + ""));
		params.add(new BasicNameValuePair("userSaleDate", DateUtil.getCurrentDateTime()));

		new HttpServiceHelper().sendRequest("/order/order/sale", params, submitHandler);
	}
	
	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first, whatever the outcome.
			ProgressDialog.dismissProgress();

			// A message with what equal to 1 carries the response body; any other value shows the
			// retry dialog.
			if (msg.what == 1) {
				String strContent = (String) msg.obj;

				Type type = new TypeToken<Response<Long>>() {
				}.getType();
				Response<Long> responseData = new Gson().fromJson(strContent, type);

				if (responseData.isSuccess()) {
					// The stored id and the reset counter start the poll window before the first
					// status request.
					orderId = responseData.getData();
					awaitingOrderStatus = true;
					pollCount = 0;
					resetTradeSelection();
				} else {
					// A failed response with an empty message shows nothing and leaves the screen
					// open.
					if (!TextUtils.isEmpty(responseData.getMsg())) {
						showMessageDialog(responseData.getMsg(), false);
					}
				}
			} else {
				updatePurchaseQuantity();
			}
		};
	};

	private void updatePurchaseQuantity() {
		// Retry dialog; confirming resubmits the same sale with the price current at that moment.
		new MessageDialog.Builder(this).setMessage(R.string.submit_failed).setNegativeButton(R.string.give_up, null).setPositiveButton(R.string.submit_again, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				autoSelectAffordableAmount();
			}
		}).create().show();
	}

	private void resetTradeSelection() {
		// Each call either sends one more status request or, once the tick window has closed,
		// finishes the activity.
		if (awaitingOrderStatus) {
			ProgressDialog.showProgress(StockSaleActivity.this);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
			params.add(new BasicNameValuePair("orderId", orderId + ""));

			new HttpServiceHelper().sendRequest("/order/order/orderStatus", params, orderStatusHandler);
		} else
			finish();
	}
	
	private Handler orderStatusHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ProgressDialog.dismissProgress();

			if (msg.what == 1) {
				String strContent = (String) msg.obj;
				Type type = new TypeToken<Response<Integer>>() {
				}.getType();

				Response<Integer> data = new Gson().fromJson(strContent, type);

				if (data.isSuccess()) {
					int status = data.getData();
					// Statuses 5 and 6 end polling with a confirmation dialog that closes the
					// screen; any other status, a failed response or a failed request triggers
					// another poll.
					if (status == 5 || status == 6) {
						showMessageDialog("已申报成功", true);
					} else {
						resetTradeSelection();
					}
				} else {
					resetTradeSelection();
				}
			} else {
				resetTradeSelection();
			}
		};
	};

	private String buildPriceChangeText(double closePrice) {
		String price = FinancialUtil.formatPrice(closePrice);

		// A negative value in either the change or the percent leaves both without a "+";
		// otherwise both get one.
		boolean isNegative = realtime.getPriceChange() < 0 || realtime.getPriceChangePercent() < 0;

		if (isNegative) {
			price += "  " +
							 FinancialUtil.formatPrice(realtime.getPriceChange()) + "  " +
							 FinancialUtil.formatPercent(realtime.getPriceChangePercent());
		} else {
			price += "  +" +
							 FinancialUtil.formatPrice(realtime.getPriceChange()) + "  +" +
							 FinancialUtil.formatPercent(realtime.getPriceChangePercent());
		}

		return price;
	}

	/**
	 * The one button closes the screen only when needClose is true, so errors leave the user on
	 * the page.
	 */
	private void showMessageDialog(String msg, final boolean needClose) {
		new MessageDialog.Builder(StockSaleActivity.this).setMessage(msg).setNegativeButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (needClose) {
					finish();
				}
			}
		}).create().show();
	}
}
