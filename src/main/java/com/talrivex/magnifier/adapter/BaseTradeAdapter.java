/*
 * Base for trade-record list adapters, adding helpers that subclasses call while binding rows.
 * bindDate splits a "date separator time" string and passes the date part through formatDay, which
 * returns "今天" or "昨天" for those days and the date as given otherwise. bindProfit writes a signed
 * amount in red for zero or gains and green for losses.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 交易记录类列表的基类：日期显示为"今天/昨天 时间"，盈亏带正负号，盈红亏绿。
 */
public abstract class BaseTradeAdapter<T> extends BaseListAdapter<T> {

    protected LayoutInflater inflater;
    /**
     * Only the "yyyy-MM-dd" date part is parsed; the time part is handled by bindDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public BaseTradeAdapter(Context context, List<T> items) {
        super(context, items);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 本月内的今天、昨天显示为"今天""昨天"，其余日期原样显示
     */
    protected String formatDay(String dateString) {
        try {
            Date date = dateFormat.parse(dateString);
            Calendar day = Calendar.getInstance();
            day.setTime(date);
            Calendar now = Calendar.getInstance();
            // Both checks run only when year and month match, so a day in another month is always
            // returned as given.
            if (day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                if (day.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                    return "今天";
                } else if (now.get(Calendar.DAY_OF_MONTH) - day.get(Calendar.DAY_OF_MONTH) == 1) {
                    return "昨天";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * source 为"日期 分隔符 时间"，显示为日期标签加时间；为空或不含分隔符时原样显示
     */
    protected void bindDate(TextView textView, String source, String separator) {
        if (TextUtils.isEmpty(source) || !source.contains(separator)) {
            textView.setText(source);
            return;
        }
        // split treats the separator as a regular expression; parts[0] is the date and parts[1]
        // the time, joined again with two spaces.
        String[] parts = source.split(separator);
        textView.setText(formatDay(parts[0]) + "  " + parts[1]);
    }

    /**
     * 盈利（含0）显示"+"并为红色，亏损为绿色
     */
    protected void bindProfit(TextView textView, Double profit) {
        if (profit == null) {
            return;
        }
        // Zero takes the profit branch, so 0 is shown as "+" followed by the formatted amount, in
        // red.
        if (profit >= 0) {
            textView.setText("+" + FinancialUtil.formatAmount(profit));
            textView.setTextColor(context.getResources().getColor(R.color.red_bright));
        } else {
            textView.setText(FinancialUtil.formatAmount(profit));
            textView.setTextColor(context.getResources().getColor(R.color.green_bright));
        }
    }
}
