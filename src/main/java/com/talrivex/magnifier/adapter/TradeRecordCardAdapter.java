/*
 * Card-style list of trade records built on BaseTradeAdapter, which supplies the inflater, the
 * items list and the bindDate and bindProfit helpers. Each row shows the sale date and time, the
 * stock name and the profit.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.TradeRecord;

import java.util.List;

public class TradeRecordCardAdapter extends BaseTradeAdapter<TradeRecord> {

	public TradeRecordCardAdapter(Context context, List<TradeRecord> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// The layout is inflated only for new rows; reused rows get their holder back from the
			// tag.
			convertView = inflater.inflate(R.layout.adapter_stock_trade_record, null);

			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date_and_time);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.profitText = (TextView) convertView.findViewById(R.id.tv_profit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TradeRecord record = items.get(position);
		if(record != null) {
			// Sale date and time are separated by a space, so " " is passed as the separator.
			bindDate(holder.dateText, record.getSaleDate(), " ");
			holder.nameText.setText(record.getStockName());
			bindProfit(holder.profitText, record.getLossProfit());
		}

		return convertView;
	}

	class ViewHolder {
		TextView dateText;
		TextView nameText;
		TextView profitText;
	}

}
