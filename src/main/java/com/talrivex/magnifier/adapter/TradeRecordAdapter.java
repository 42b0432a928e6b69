/*
 * Lists sale records (stock name, date, time and profit or loss) held in a list that setRecords
 * replaces or addRecord grows one record at a time. getView splits each sale date at a space into
 * a date and a time. The date becomes 今天 or 昨天 when it is today or the day before within the
 * current month. Profit is shown red when zero or above and green when negative.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.miberio.magnifier.utils.FinancialUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradeRecordAdapter extends BaseAdapter {

	public final static int MODE_FIRST = 1;
	public final static int MODE_SECOND = 2;

	private Context context;
	private List<TradeRecord> records;
	private SimpleDateFormat dateFormat;
	private int mode;
	/**
	 * Captured once at construction, so the today and yesterday labels are judged against the day
	 * the adapter was created.
	 */
	private Date today;

	public TradeRecordAdapter(Context context) {
		mode = MODE_FIRST;
		this.context = context;
		today = new Date();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	public List<TradeRecord> getRecords() {
		return records;
	}

	public void setMode(int mode){
		this.mode = mode;
	}

	/**
	 * Creates the list on first use and skips null records. The view is not notified here, so the
	 * caller must call notifyDataSetChanged.
	 */
	public void addRecord(TradeRecord record){
		if(records == null){
			records = new ArrayList<TradeRecord>();
		}
		if(record != null){
			records.add(record);
		}

	}

	public void setRecords(List<TradeRecord> records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records == null ? null : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_trade_record_item, null);
			convertView.setTag(holder);
			holder.timeText = (TextView) convertView.findViewById(R.id.textview_time);
			holder.changeText = (TextView) convertView.findViewById(R.id.textview_change_value);
			holder.stockText = (TextView) convertView.findViewById(R.id.textview_stock);
			holder.dateText = (TextView) convertView.findViewById(R.id.textview_date);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TradeRecord record = (TradeRecord) getItem(position);
		if(record != null){
			holder.stockText.setText(record.getStockName());
			String timestamp = record.getSaleDate();
			// Splitting "date time" at the space gives two parts; the date part is parsed and may
			// be replaced in place.
			String date=null,timestamp_split[]=timestamp.split(" ");
			try {
				Date sale_date = dateFormat.parse(timestamp_split[0]);
				// Uses the Date getters: same year and month, then an equal day gives 今天 and a day
				// exactly one less gives 昨天.
				if(sale_date.getYear()==today.getYear() && sale_date.getMonth()==today.getMonth()){
					if(sale_date.getDate() == today.getDate()){
						date = "今天";
						timestamp_split[0] = date;
					}
					if((today.getDate() - sale_date.getDate()) == 1){
						date = "昨天";
						timestamp_split[0] = date;
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 设置日期及时间显示
			holder.dateText.setText(timestamp_split[0]);
			holder.timeText.setText(timestamp_split[1]);

			// 设置涨跌盈利结果显示
			if(record.getLossProfit() >= 0) {
				holder.changeText.setText("+" + FinancialUtil.formatAmount(record.getLossProfit()));
				holder.changeText.setTextColor(this.context.getResources().getColor(R.color.red_bright));
			} else {
				holder.changeText.setText(FinancialUtil.formatAmount(record.getLossProfit()));
				holder.changeText.setTextColor(this.context.getResources().getColor(R.color.green_bright));
			}

		}

		return convertView;
	}

	class ViewHolder{
		TextView timeText;
		TextView changeText;
		TextView stockText;
		TextView dateText;
	}

}
