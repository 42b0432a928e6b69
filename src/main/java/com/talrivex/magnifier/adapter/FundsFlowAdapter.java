/*
 * Lists fund movements with remark, creation time and amount, reusing row views through a
 * ViewHolder kept in the view tag. Positive amounts get a "+" and red text, negative ones green.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.finance.FundsFlow;

import java.util.List;

/**
 * 资金流水列表：说明、时间、收支金额（收入红色带“+”，支出绿色）。
 */
public class FundsFlowAdapter extends BaseListAdapter<FundsFlow> {

    public FundsFlowAdapter(Context context, List<FundsFlow> flows) {
        super(context, flows);
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.money_item_funds_flow, parent, false);
            holder = new ViewHolder();
            holder.remark = (TextView) convertView.findViewById(R.id.flow_remark);
            holder.date = (TextView) convertView.findViewById(R.id.flow_date);
            holder.amount = (TextView) convertView.findViewById(R.id.flow_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FundsFlow flow = getItem(position);
        holder.remark.setText(flow.getRemark());
        holder.date.setText(flow.getCreateDate());
        // A missing amount is treated as 0.
        double amount = flow.getInOutAmt() != null ? flow.getInOutAmt() : 0;
        // The sign and the color use different tests: 0 gets no "+" but is still red, because the
        // color check is amount >= 0.
        holder.amount.setText((amount > 0 ? "+" : "") + FinancialUtil.formatAmount(amount));
        holder.amount.setTextColor(context.getResources().getColor(amount >= 0 ? R.color.red_bright : R.color.green_bright));
        return convertView;
    }

    private static class ViewHolder {
        TextView remark;
        TextView date;
        TextView amount;
    }
}
