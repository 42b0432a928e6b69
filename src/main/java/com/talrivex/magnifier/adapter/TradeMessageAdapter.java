/*
 * Lists trade messages from BaseListAdapter's items, showing each message's content and its
 * creation time. bindDate splits the time string at a separator and hands the date half to
 * formatDay. formatDay returns 今天 for today and 昨天 for the previous day within the same month;
 * otherwise it returns the date as given.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.TradeMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TradeMessageAdapter extends BaseListAdapter<TradeMessage> {

	LayoutInflater inflater;
	/**
	 * Parses the date half in "yyyy-MM-dd" form with the default locale.
	 */
	private SimpleDateFormat dateFormat;

	public TradeMessageAdapter(Context context, List<TradeMessage> list) {
		super(context, list);
		inflater = LayoutInflater.from(context);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * Compares only year and month; the day is checked by the caller.
	 */
	private boolean isSameMonth(Calendar cal1, Calendar cal2) {
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
	}

	public String formatDay(String dateString) {
		String result = dateString;
		try {
			Date date = dateFormat.parse(dateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			// Only dates in the current month are relabelled. A date on the 1st seen on the 2nd
			// becomes 昨天, but the last day of the previous month is left as written.
			if(isSameMonth(cal, Calendar.getInstance())) {
				if(cal.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
					result = "今天";
				} else if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH) == 1) {
					result = "昨天";
				}
			}
		} catch (ParseException e) {
			// A string that fails to parse falls through and is returned unchanged.
			e.printStackTrace();
		}

		return result;
	}

	public void bindDate(TextView textView, String source, String separator) {
		// An empty source or one without the separator is shown as it is.
		if(TextUtils.isEmpty(source) || !source.contains(separator)) {
			textView.setText(source);
			return;
		}

		// split takes a regular expression. With " ", a source of "<date> 09:30" shows as
		// formatDay of the date, then two spaces, then "09:30".
		String[] parts = source.split(separator);
		String date = formatDay(parts[0]);
		String time = "  " + parts[1];

		textView.setText(date + time);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_trade_message, null);

			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
			holder.messageText = (TextView) convertView.findViewById(R.id.tvMessage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TradeMessage message = items.get(position);
		if(message != null) {
			// Creation date and time are separated by a single space, so " " is the separator.
			bindDate(holder.timeText, message.getCreateDate(), " ");
			holder.messageText.setText(message.getContent());
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iconView;
		TextView timeText;
		TextView messageText;
	}
}
