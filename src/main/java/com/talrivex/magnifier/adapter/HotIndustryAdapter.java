/*
 * Shows the hot industry ranking, one row per block with name, change percent, leading stock, and
 * rise and fall counts. Rows are reused through a ViewHolder in the view tag. The list starts as
 * null and is set through setData.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.StockBlockModel;

import java.util.List;

/**
 * 热门行业排行：板块名称、涨跌幅(涨红跌绿)、领涨股和涨跌家数。列表为 setData 给的同一个对象。
 */
public class HotIndustryAdapter extends BaseListAdapter<StockBlockModel> {

    public HotIndustryAdapter(Context context) {
        super(context, null);
    }

    /**
     * Stores the caller's list object without refreshing; notifyDataSetChanged has to follow.
     */
    public void setData(List<StockBlockModel> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stocks_hot_industry_item, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.stocks_industry_name);
            holder.changeText = (TextView) convertView.findViewById(R.id.stocks_industry_change);
            holder.leadText = (TextView) convertView.findViewById(R.id.stocks_industry_lead);
            holder.countText = (TextView) convertView.findViewById(R.id.stocks_industry_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StockBlockModel block = getItem(position);
        holder.nameText.setText(block.getBlockName());
        // A null percent becomes "", so the row shows just "+" in red.
        String percent = block.getChangePercent() == null ? "" : block.getChangePercent();
        // Direction comes only from a leading minus: "-1.2%" is shown as given in green, and
        // "2.3%" becomes "+2.3%" in red.
        boolean fall = percent.startsWith("-");
        holder.changeText.setText(fall ? percent : "+" + percent);
        holder.changeText.setTextColor(context.getResources().getColor(fall ? R.color.stock_green : R.color.stock_red));
        holder.leadText.setText(block.getStockName() == null ? "" : block.getStockName());
        // The rise and fall counts fill the two placeholders of the stocks_rise_fall_count string
        // in that order.
        holder.countText.setText(context.getString(R.string.stocks_rise_fall_count, block.getRiseCount(),
                block.getFallCount()));
        return convertView;
    }

    static class ViewHolder {
        TextView nameText;
        TextView changeText;
        TextView leadText;
        TextView countText;
    }
}
