/*
 * Shows the details of one completed sale order, passed as a serializable "stockResultsaleModel"
 * extra. onCreate reads the extra, bindViews caches every view, and initData then fills them. With
 * no extra, only the title bar is set up.
 */
package com.talrivex.magnifier.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.StockResultsaleModel;
import com.miberio.magnifier.utils.Util;

/**
 * 卖出订单详情
 * 
 */
public class StockSaleOrderDetailActivity extends BaseActivity {
	private StockResultsaleModel saleOrder;

	private TextView titleView;

	private ImageView backButton;

	private ImageView searchButton;

	private TextView profitTextView;
	private TextView markMoneyView;
	private TextView loseMoneyView;
	private TextView allocationView;
	private TextView multipleView;
	private TextView stockNameView;
	private TextView cashFundView;
	private TextView counterFeeView;
	private TextView totalInterestView;
	private TextView saleDateView;
	private TextView buyPriceView;
	private TextView displayIdView;
	private TextView counterFeeTextView;
	private TextView createDateView;
	private TextView finishDateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stock_sale_order_detail);

		if (getIntent() != null) {
			saleOrder = (StockResultsaleModel) getIntent().getSerializableExtra("stockResultsaleModel");
		}

		bindViews();
		initData();
	}

	public void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.iv_back);
		searchButton = (ImageView) findViewById(R.id.iv_search);
		profitTextView = (TextView) findViewById(R.id.tv_profit_text);
		markMoneyView = (TextView) findViewById(R.id.markMoney_tv);
		loseMoneyView = (TextView) findViewById(R.id.loseMoney_tv);
		allocationView = (TextView) findViewById(R.id.finacy_alllocation_tv);
		multipleView = (TextView) findViewById(R.id.mutiple_tv);
		stockNameView = (TextView) findViewById(R.id.tv_stock_name);
		cashFundView = (TextView) findViewById(R.id.cash_fund_tv);
		counterFeeView = (TextView) findViewById(R.id.counter_fee_tv);
		totalInterestView = (TextView) findViewById(R.id.total_interest_tv);
		saleDateView = (TextView) findViewById(R.id.sysset_sale_date_tv);
		buyPriceView = (TextView) findViewById(R.id.buy_price_tv);
		displayIdView = (TextView) findViewById(R.id.display_id_tv);
		counterFeeTextView = (TextView) findViewById(R.id.tv_counter_fee);
		createDateView = (TextView) findViewById(R.id.textview_date_create);
		finishDateView = (TextView) findViewById(R.id.textview_date_finish);
	}

	@Override
	public void initData() {
		// The search icon is hidden but keeps its space, and the back arrow just finishes the
		// screen.
		searchButton.setVisibility(View.INVISIBLE);
		titleView.setText("订单详情");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (saleOrder != null) {
			Resources resource = getResources();
			// 标明收益
			if (saleOrder.getLossProfit() > 0) {
				String markMoney = "+" + Util.formatAmount(Util.formatDecimal(saleOrder.getLossProfit()));
				profitTextView.setText(markMoney);
				profitTextView.setTextColor(resource.getColor(R.color.red_bright));
				markMoneyView.setText(markMoney);
				markMoneyView.setTextColor(resource.getColor(R.color.red_bright));
				loseMoneyView.setText("");
			} else {
				String lossMoney = Util.formatAmount(Util.formatDecimal(saleOrder.getLossProfit()));
				profitTextView.setText(lossMoney);
				profitTextView.setTextColor(resource.getColor(R.color.green_bright));
				loseMoneyView.setText(lossMoney);
				loseMoneyView.setTextColor(resource.getColor(R.color.green_bright));
				markMoneyView.setText("");
			}

			// 金额超过一万时按单位格式化显示
			Double amt = saleOrder.getAmt();
			String total;
			// Above 10000 the amount is cut to its integer part and given a unit; for example,
			// 12345.67 is passed as 12345 with "元". Amounts up to 10000 are formatted from their
			// full string.
			if (amt > 10000) {
				total = Util.formatWithUnit(amt.intValue(), "元");
			} else {
				total = Util.formatAmount(String.valueOf(amt));
			}
			multipleView.setText(total);

			stockNameView.setText(saleOrder.getStockCom());
			cashFundView.setText(saleOrder.getFactCount() + "股");
			// The loss amount goes in the fee view, and the fee itself is shown separately as the
			// included handling cost.
			counterFeeView.setText(saleOrder.getLossAmt() + "元");
			counterFeeTextView.setText("(含手续费用" + saleOrder.getCounterFee() + "元)");
			// The interest view shows the order id, and both the sale-date and create-date views
			// show the create date.
			totalInterestView.setText(saleOrder.getOrderId());
			saleDateView.setText(saleOrder.getCreateDate());
			buyPriceView.setText(saleOrder.getBuyPrice() + "元");
			displayIdView.setText(saleOrder.getSalePrice() + "元");
			createDateView.setText(saleOrder.getCreateDate());
			finishDateView.setText(saleOrder.getFinishDate());
		}
	}
}
