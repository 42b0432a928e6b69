/*
 * Lists withdrawal records. statusText maps the numeric status to a label. Each pending row shows
 * a cancel button whose click hands the record id, the row position and the button itself to the
 * OnWithdrawListener the caller set.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.WithdrawalsRecordModel;

import java.util.ArrayList;

/**
 * 提现记录列表：金额、时间、状态；处理中的记录带“撤销”按钮。
 */
public class WithdrawRecordAdapter extends BaseListAdapter<WithdrawalsRecordModel> {

    public interface OnWithdrawListener {
        void onWithdraw(String id, int position, TextView button);
    }

    private OnWithdrawListener onWithdrawListener;

    public WithdrawRecordAdapter(Context context, ArrayList<WithdrawalsRecordModel> records) {
        super(context, records);
    }

    /**
     * Only swaps the list held by BaseListAdapter; the caller must call notifyDataSetChanged for
     * the list to redraw.
     */
    public void setData(ArrayList<WithdrawalsRecordModel> records) {
        this.items = records;
    }

    public void setOnWithdrawListener(OnWithdrawListener onWithdrawListener) {
        this.onWithdrawListener = onWithdrawListener;
    }

    /**
     * 0 处理中，1 已到账，2 提现失败，3 已撤回
     */
    static String statusText(int status) {
        // Status values outside the four cases give an empty label.
        switch (status) {
            case WithdrawalsRecordModel.STATUS_PENDING:
                return "处理中";
            case 1:
                return "已到账";
            case 2:
                return "提现失败";
            case WithdrawalsRecordModel.STATUS_CANCELLED:
                return "已撤回";
            default:
                return "";
        }
    }




    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and read back from the tag when the row is
        // reused.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.money_item_withdraw_record, parent, false);
            holder = new ViewHolder();
            holder.amount = (TextView) convertView.findViewById(R.id.record_amount);
            holder.date = (TextView) convertView.findViewById(R.id.record_date);
            holder.status = (TextView) convertView.findViewById(R.id.record_status);
            holder.cancel = (TextView) convertView.findViewById(R.id.record_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WithdrawalsRecordModel record = getItem(position);
        // The amount is formatted by formatAmount and followed by the yuan character.
        holder.amount.setText(FinancialUtil.formatAmount(record.getInOutAmt()) + "元");
        holder.date.setText(record.getCreateDate());
        holder.status.setText(statusText(record.getStatus()));
        // GONE hides the button for every non-pending status, including on recycled rows that
        // showed it before.
        holder.cancel.setVisibility(record.getStatus() == WithdrawalsRecordModel.STATUS_PENDING ? View.VISIBLE : View.GONE);
        final TextView cancel = holder.cancel;
        // The listener is set again on every bind, so a click uses this row's record and position
        // rather than those of the row the view was recycled from. Nothing happens if no listener
        // is set.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onWithdrawListener != null) {
                    onWithdrawListener.onWithdraw(record.getId(), position, cancel);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView amount;
        TextView date;
        TextView status;
        TextView cancel;
    }
}
