/*
 * Backs a list of holdings, one row per HoldingStock. getView inflates a row once, caches its
 * child views and the row's original background in a holder kept as the view's tag, and reuses
 * that holder when the row is recycled. bindView then fills the row. The last row gets a white
 * background and every other row gets its saved default back. The row's status text, badge
 * background and current-price color come from the item's settled flag, its status code and, for
 * status 3, the sign of its income.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.entity.HoldingStock;
import com.miberio.magnifier.utils.FinancialUtil;

import java.util.List;

/**
 * 持仓列表适配器。
 */
public class HoldingStockAdapter2 extends BaseAdapter {
	
	/**
	 * Used to inflate rows and to look up colors; set only by the constructor.
	 */
	private Context context;

	/**
	 * Backing list for getCount and getItem; swapped by setItems.
	 */
	private List<HoldingStock> items;
	
	public HoldingStockAdapter2(Context context, List<HoldingStock> items) {
		this.context = context;
		this.items = items;
	}	
	
	/**
	 * Every view the row might have shown for an earlier item is set again here, because recycled
	 * rows keep whatever the last bind left on them.
	 */
	private void bindView(HoldingStockHolder holder, int position) {

		// The background is set on every bind, not only on the last row. A recycled row that was
		// once last would otherwise stay white.
		if (position == (getCount() - 1)) {
			holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.app_main_white));
		} else {
			// Makes a new drawable from the ConstantState saved at inflate time, so each row gets
			// its own default background instance. A null saved state clears the background.
			holder.backgroundLayout.setBackgroundDrawable(holder.defaultBackground == null
					? null : holder.defaultBackground.newDrawable(context.getResources()));
		}
		HoldingStock item = (HoldingStock) getItem(position);

		// A type of 0 hides the score label; any other type shows it.
		if (item.getType().intValue() == 0) {
			holder.scoreView.setVisibility(View.GONE);
		} else {
			holder.scoreView.setVisibility(View.VISIBLE);
		}

		// The name label shows the deal number and the code label shows the order number.
		holder.nameView.setText(item.getDealNo());
		holder.codeView.setText(item.getOrderNo());
		// A fee equal to 0.0 shows as "-- /". Any other fee is formatted, then followed by "/".
		if (item.getFee().equals(0.0)) {
			holder.buyPriceView.setText("-- /");	
		} else {
			holder.buyPriceView.setText(FinancialUtil.formatAmount(item.getFee()) + "/");
		}

		// The current price is always written first. The settled branch below then replaces it
		// with "--".
		holder.curPriceView.setText(FinancialUtil.formatAmount(item.getClosePrice()));

		Resources resources = context.getResources();
		// The checks run in order: settled first, then status code 3, then every other status. A
		// settled item never reaches the income display, whatever its status code.
		if (item.isSettled()) {

			holder.statusView.setText(R.string.trade_status_halt);
			holder.statisticsLayout.setBackgroundResource(R.drawable.gray_rounded_corner_bg);
			holder.curPriceView.setTextColor(resources.getColor(R.color.holding_gray));
			holder.curPriceView.setText("--");

		} else if (item.getStatusCode().equals(3)) {

			// Status 3 shows the signed income. For example, 12.5 is shown as "+" plus its
			// formatted value, with a red badge and the stock_high color. A negative value keeps
			// its own minus sign, with a green badge and stock_low. Zero is shown gray.
			Double income = item.getIncomeAmount();
			String incomeString = FinancialUtil.formatAmount(income);

			if (income.doubleValue() == 0) {
				holder.statusView.setText(incomeString);
				holder.statisticsLayout.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
				holder.curPriceView.setTextColor(resources.getColor(R.color.holding_gray));

			} else if (income > 0.0) {

				holder.statusView.setText("+" + incomeString);
				holder.statisticsLayout.setBackgroundResource(R.drawable.shape_stock_red_rounded);
				holder.curPriceView.setTextColor(resources.getColor(R.color.stock_high));

			} else {

				holder.statusView.setText(incomeString);
				holder.statisticsLayout.setBackgroundResource(R.drawable.shape_stock_green_rounded);
				holder.curPriceView.setTextColor(resources.getColor(R.color.stock_low));
			}
		} else {
			// Every other status shows the string resource that HoldingStock.getStatusResId maps
			// from the code.
			holder.statusView.setText(HoldingStock.getStatusResId(item.getStatusCode()));
			holder.statisticsLayout.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
			holder.curPriceView.setTextColor(resources.getColor(R.color.holding_gray));
		}
	}//end of bindView

	/**
	 * Replaces the list reference and asks the attached list to redraw.
	 */
	public void setItems(List<HoldingStock> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The ID is the row position, so it changes when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldingStockHolder holder;
		if (convertView == null) {
			holder = new HoldingStockHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_stocks_buy_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.codeView = (TextView) convertView.findViewById(R.id.stock_code_tv);
			holder.buyPriceView = (TextView) convertView.findViewById(R.id.buy_price_tv);
			holder.curPriceView = (TextView) convertView.findViewById(R.id.tv_cur_price);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_statistics);
			holder.scoreView = (TextView) convertView.findViewById(R.id.tv_stock_score_txt);
			
			holder.statisticsLayout = (LinearLayout) convertView.findViewById(R.id.layout_stock_statistics);
			holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.layout_background);
			// Captures the background exactly as inflated, before any bind changes it, so bindView
			// can restore it on non-last rows.
			Drawable background = holder.backgroundLayout.getBackground();
			holder.defaultBackground = background == null ? null : background.getConstantState();
			convertView.setTag(holder);
		} else {
			holder = (HoldingStockHolder) convertView.getTag();
		}
		
		bindView(holder, position);
		
		return convertView;
	}//end of getView
	
	
	/**
	 * Caches one row's child views and its default background state, so they are looked up only
	 * when the row is inflated.
	 */
	private class HoldingStockHolder {
		public TextView nameView;
		public TextView codeView;
		public TextView buyPriceView;
		public TextView curPriceView;
		public TextView statusView;
		public TextView scoreView;
		public LinearLayout backgroundLayout;
		public LinearLayout statisticsLayout;
		public Drawable.ConstantState defaultBackground;
	}
}
