/*
 * Shows the latest profit ranking, one row per entry with rank, nickname, signature, stock name
 * and buy date. Rows are reused through a ViewHolder stored in the view tag. The list starts as
 * null, so the adapter is empty until setData is called.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.HotEarningModel;

import java.util.List;

/**
 * 最新盈利榜：名次、昵称、签名、盈利的股票和买入日期。列表为 setData 给的同一个对象。
 */
public class HotEarningAdapter extends BaseListAdapter<HotEarningModel> {

    public HotEarningAdapter(Context context) {
        super(context, null);
    }

    /**
     * Keeps the caller's list object itself and does not refresh the view; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setData(List<HotEarningModel> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when none is offered for reuse; a reused view gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stocks_hot_earning_item, parent, false);
            holder = new ViewHolder();
            holder.rankText = (TextView) convertView.findViewById(R.id.stocks_earning_rank);
            holder.nickNameText = (TextView) convertView.findViewById(R.id.stocks_earning_nickname);
            holder.signText = (TextView) convertView.findViewById(R.id.stocks_earning_sign);
            holder.stockText = (TextView) convertView.findViewById(R.id.stocks_earning_stock);
            holder.dateText = (TextView) convertView.findViewById(R.id.stocks_earning_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HotEarningModel model = getItem(position);
        // The rank is the list position plus one, so the list must already be in ranking order.
        holder.rankText.setText(String.valueOf(position + 1));
        holder.nickNameText.setText(model.getNickName());
        holder.signText.setText(model.getPersonalSign());
        holder.stockText.setText(model.getStockName());
        holder.dateText.setText(model.getBuyDate());
        return convertView;
    }

    static class ViewHolder {
        TextView rankText;
        TextView nickNameText;
        TextView signText;
        TextView stockText;
        TextView dateText;
    }
}
