/*
 * Lists hot-sector stocks from HotPlateItem records set by the caller, showing price, change
 * percent, name and code on each row. The item's status and the first character of its
 * change-percent string decide the badge and the price colour. The badge's own background is
 * captured at inflation, so a recycled row can return to it after being painted green or gray.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.miberio.magnifier.utils.FinancialUtil;

import java.util.List;

public class HotPlateAdapter extends BaseAdapter {

	private Context context;
	private List<HotPlateItem> items;

	public HotPlateAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<HotPlateItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot_plate_item, null);
			// The tag is set before the child lookups, which is fine because the holder is filled
			// by reference afterwards.
			convertView.setTag(holder);
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
			holder.changePercentText = (TextView) convertView.findViewById(R.id.tv_change_precent);
			// Keeps the layout's default badge background so rising rows can restore it on a
			// recycled view.
			holder.changeDefaultBg = holder.changePercentText.getBackground();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.codeText = (TextView) convertView.findViewById(R.id.stock_code_tv);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HotPlateItem item = (HotPlateItem) getItem(position);
		if(item != null) {
			Resources res = context.getResources();

			// status 7 marks a suspended stock
			if(item.status != 7) {
				holder.priceText.setText(FinancialUtil.formatPrice(item.price));
				String sign = "+";
				// Only the first character is checked. "-" means falling and is shown as is on
				// green; anything else gets "+" added. For example, "2.10%" becomes "+2.10%" on
				// the default badge, and "-1.25%" stays unchanged on green.
				if(item.changePercent.charAt(0) == '-') {
					sign = "";
					holder.changePercentText.setBackgroundResource(R.drawable.green_rounded_corner_bg);
					holder.priceText.setTextColor(res.getColor(R.color.green_bright));
				} else {					
					holder.changePercentText.setBackgroundDrawable(holder.changeDefaultBg);
					holder.priceText.setTextColor(res.getColor(R.color.red_bright));
				}
				holder.changePercentText.setText(sign + item.changePercent);
			} else {
				// Here a fixed label replaces the percent, on a gray badge, with the price in
				// black.
				holder.changePercentText.setBackgroundResource(R.drawable.gray_rounded_corner_bg);
				holder.changePercentText.setText(R.string.stock_stop);
				holder.priceText.setText(FinancialUtil.formatPrice(item.price));
				holder.priceText.setTextColor(res.getColor(R.color.pure_black));
			}

			holder.nameText.setText(item.name);
			holder.codeText.setText(item.code);
		}

		return convertView;
	}

	class ViewHolder {
		TextView priceText;
		TextView changePercentText;
		Drawable changeDefaultBg;
		TextView nameText;
		TextView codeText;
	}

	/**
	 * Plain data record; price and changePercent stay strings. Being an inner, non-static class,
	 * an instance needs an enclosing adapter to be created.
	 */
	public class HotPlateItem {
		public String price;
		public String changePercent;

		public String name;
		public String code;

		public int status;
	}

}
