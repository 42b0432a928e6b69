/*
 * Shows a feedback history: each row has the user's message with its time, plus the support reply
 * and its time when there is one. getView inflates and caches a holder only when no recycled view
 * is given, then bindView fills the row. A null or empty list gives zero rows and binds nothing.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;

import java.util.ArrayList;

/**
 * 意见反馈回复列表Adapter.
 */
public class ReplyRecordAdapter extends BaseAdapter {
    private ArrayList<ReplyRecord.ReplyRecordEntity> items;
    private Context context;

    public ReplyRecordAdapter(Context context, ArrayList<ReplyRecord.ReplyRecordEntity> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns early on a null or empty list, so getView still returns the inflated row unchanged.
     */
    private void bindView(ReplyRecordHolder holder, int position) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ReplyRecord.ReplyRecordEntity replyRecord = items.get(position);

        if (replyRecord != null) {
            // Every row shows the nickname from the current UserSession, not a value from the
            // record.
            holder.nicknameView.setText(UserSession.getInstance().getNickName());
            holder.feedbackTimeView.setText(replyRecord.getSubTime());
            holder.feedbackView.setText(replyRecord.getContent());

            // The reply block is shown only when the record has a reply. It is set to GONE
            // otherwise, so a recycled row never keeps an earlier record's reply.
            if (replyRecord.isHaveReply()) {
                holder.feedbackLayout.setVisibility(View.VISIBLE);
                holder.replyView.setText(replyRecord.getMessage());
                holder.replyTimeView.setText(replyRecord.getAnswerTime());
            } else {
                holder.feedbackLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only replaces the list reference. The list view shows the new data after
     * notifyDataSetChanged is called or on its next layout pass.
     */
    public void setItems(ArrayList<ReplyRecord.ReplyRecordEntity> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyRecordHolder holder;
        if (convertView == null) {
            holder = new ReplyRecordHolder();
            // Inflating against the parent without attaching it gives the row the parent's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_reply_record_item, parent, false);
            holder.feedbackLayout = (RelativeLayout) convertView.findViewById(R.id.customer_feedback_layout);
            holder.replyView = (TextView) convertView.findViewById(R.id.tv_customer_reply);
            holder.replyTimeView = (TextView) convertView.findViewById(R.id.tv_customer_reply_time);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            holder.feedbackView = (TextView) convertView.findViewById(R.id.tv_user_feedbook);
            holder.feedbackTimeView = (TextView) convertView.findViewById(R.id.tv_user_feedbook_time);
            convertView.setTag(holder);
        } else {
            holder = (ReplyRecordHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    /**
     * Caches the reply block and the five text views of one inflated row.
     */
    class ReplyRecordHolder {
        RelativeLayout feedbackLayout;
        TextView replyView;
        TextView replyTimeView;
        TextView nicknameView;
        TextView feedbackView;
        TextView feedbackTimeView;
    }
}
