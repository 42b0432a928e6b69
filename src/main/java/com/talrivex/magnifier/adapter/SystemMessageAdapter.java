/*
 * Displays system messages, one row per MessageInfoModel, with title, content and a date formatted
 * through DateUtil.formatDate. The caller supplies the list with setMessages, and getCount reports
 * zero until then. getView reuses rows through a ViewHolder stored as the view's tag.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.miberio.magnifier.utils.DateUtil;

import java.util.ArrayList;

public class SystemMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference from setMessages; later edits to the caller's list appear once the adapter
     * is notified.
     */
    private ArrayList<MessageInfoModel> messages;

    public SystemMessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(ArrayList<MessageInfoModel> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflate and look up the child views only for a new row; recycled rows take their holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_system_message_item, null);

            holder.titleText = (TextView) convertView.findViewById(R.id.sys_msg_item_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.sys_msg_item_content);
            holder.dateText = (TextView) convertView.findViewById(R.id.sys_msg_item_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind overwrites all three fields, so a reused row shows nothing from its earlier
        // message.
        MessageInfoModel model = messages.get(position);
        holder.titleText.setText(model.getTitle());
        holder.contentText.setText(model.getContent());
        holder.dateText.setText(DateUtil.formatDate(model.getUpdateDate()));

        return convertView;
    }

    /**
     * Child views of one row, looked up once at inflation and reused for every message bound to
     * that row.
     */
    class ViewHolder {
        TextView titleText;
        TextView contentText;
        TextView dateText;
    }

}
