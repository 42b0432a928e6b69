/*
 * Backs a list of held stocks. The caller sets the list with setStocks, and getView inflates a row
 * or reuses one, caching its child views in a ViewHolder kept as the row's tag, then fills it from
 * the HoldingStock at that position. The sign of the income amount picks the row's colour and
 * badge background, and the score label is hidden for type 0. With no list set, getCount reports
 * zero rows.
 */
package com.talrivex.magnifier.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.entity.HoldingStock;
import com.miberio.magnifier.utils.Util;

import java.util.List;

public class HoldingStockAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, as set by setStocks, so edits the caller makes to this list show up once
	 * the adapter is notified.
	 */
	private List<HoldingStock> stocks;

	public HoldingStockAdapter(Context context) {
		this.context = context;
	}

	public List<HoldingStock> getStocks() {
		return stocks;
	}

	public void setStocks(List<HoldingStock> stocks) {
		this.stocks = stocks;
	}

	@Override
	public int getCount() {
		return stocks == null ? 0 : stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return stocks == null ? null : stocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no recycled row is available, so the layout is inflated and
		// every child view is looked up once; reused rows read the same holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_stocks_buy_item, null);
			holder.statisticsText = (TextView) convertView.findViewById(R.id.tv_statistics);
			holder.buyPriceText = (TextView) convertView.findViewById(R.id.buy_price_tv);				
			holder.curPriceText = (TextView) convertView.findViewById(R.id.tv_cur_price);
			holder.stockNameText = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.stockCodeText = (TextView) convertView.findViewById(R.id.stock_code_tv);
			holder.scoreText = (TextView) convertView.findViewById(R.id.tv_stock_score_txt);
			holder.statisticsLayout = (LinearLayout) convertView.findViewById(R.id.layout_stock_statistics);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read without a null check; getCount is zero while stocks is null, so rows are only asked
		// for once a list is set.
		HoldingStock stock = stocks.get(position);

		if(stock != null) {
			// Both branches set visibility because a recycled row may still carry the other state
			// from its previous stock.
			if(stock.getType() == 0) {
				holder.scoreText.setVisibility(View.GONE);
			} else {
				holder.scoreText.setVisibility(View.VISIBLE);
			}

			holder.stockNameText.setText(stock.getDealNo());
			holder.stockCodeText.setText(stock.getOrderNo());
			// Fee and close price are shown as magnitudes, so a fee of -12.5 displays as the
			// formatted 12.5 followed by "/".
			holder.buyPriceText.setText(Util.formatDecimal(Math.abs(stock.getFee())) + "/");			
			holder.curPriceText.setText(Util.formatDecimal(Math.abs(stock.getClosePrice())));

			Resources res = context.getResources();
			Double incomeAmount = stock.getIncomeAmount();
			// Built once and reused by all three sign branches below.
			String amount = Util.formatAmount(Util.formatDecimal(incomeAmount));

			if(incomeAmount != null) {
				// Zero gives gray styling. Above zero gives red with an added "+". Below zero
				// gives green, and the formatted text already carries the minus sign. For example,
				// 35.2 shows "+" and the formatted amount on a red badge.
				if (incomeAmount == 0) {
					holder.statisticsText.setText(amount);
					holder.statisticsLayout.setBackgroundDrawable(res.getDrawable(R.drawable.gray_rounded_corner_bg));
					holder.curPriceText.setTextColor(res.getColor(R.color.holding_gray));
				} else if (incomeAmount > 0) {
					holder.statisticsText.setText("+" + amount);
					holder.statisticsLayout.setBackgroundDrawable(res.getDrawable(R.drawable.red_rounded_corner_bg));
					holder.curPriceText.setTextColor(res.getColor(R.color.stock_high));
				} else {
					holder.statisticsText.setText(amount);
					holder.statisticsLayout.setBackgroundDrawable(res.getDrawable(R.drawable.green_rounded_corner_bg));
					holder.curPriceText.setTextColor(res.getColor(R.color.stock_low));
				}
			} else {
				// With no income amount, the text is blank and the style is gray.
				holder.statisticsText.setText("");
				holder.statisticsLayout.setBackgroundDrawable(res.getDrawable(R.drawable.gray_rounded_corner_bg));
				holder.curPriceText.setTextColor(res.getColor(R.color.holding_gray));
			}

			// Runs after the branches above. A close price of zero or below blanks the figure but
			// keeps the background and colour already chosen.
			if(stock.getClosePrice() <= 0) {
				holder.statisticsText.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Caches a row's child views in its tag so findViewById runs only when the row is first
	 * inflated.
	 */
	class ViewHolder {
		TextView statisticsText;
		TextView buyPriceText;
		TextView curPriceText;
		TextView stockNameText;
		TextView stockCodeText;
		TextView scoreText;
		LinearLayout statisticsLayout;
	}

}
