/*
 * Lists a promoter's sub-users: nickname, two hand counts and registration time. getView inflates
 * a row and caches its text views in a holder tag, then fills them from the model at that position
 * whenever the list is non-empty. getCount and getItem treat a null list as empty.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;
import com.miberio.magnifier.utils.DateUtil;

import java.util.ArrayList;

/**
 * 推广佣金下级用户列表Adapter.
 */
public class PromoteSubUsersAdapter extends BaseAdapter {
    private Context context;
    /**
     * Resources and the inflater are fetched once in the constructor and reused for every row.
     */
    private Resources resources;
    private LayoutInflater inflater;
    private ArrayList<PromoteSubUsersModel> items;

    public PromoteSubUsersAdapter(Context context, ArrayList<PromoteSubUsersModel> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        resources = this.context.getResources();
    }

    /**
     * Only replaces the list reference. The list view shows the new data after
     * notifyDataSetChanged is called or on its next layout pass.
     */
    public void setItems(ArrayList<PromoteSubUsersModel> items) {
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
        PromoteSubUsersHolder holder;

        if (convertView == null) {
            holder = new PromoteSubUsersHolder();
            // Inflating against the parent without attaching it gives the row the parent's layout
            // params.
            convertView = inflater.inflate(R.layout.layout_sub_users_adapter, parent, false);
            holder.subConsumerHandsView = (TextView) convertView.findViewById(R.id.tv_sub_consumer_hands);
            holder.consumerHandsView = (TextView) convertView.findViewById(R.id.tv_consumer_hands);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.registeredTimeView = (TextView) convertView.findViewById(R.id.tv_registered_time);
            convertView.setTag(holder);
        } else {
            holder = (PromoteSubUsersHolder) convertView.getTag();
        }
        if (items != null && !items.isEmpty()) {
            PromoteSubUsersModel model = items.get(position);

            // A count of zero is drawn in promoter_orange and any other count in found_title. Both
            // colors are set each time because rows are recycled.
            if (model.getSubConsumerHands() == 0) {
                holder.subConsumerHandsView.setTextColor(resources.getColor(R.color.promoter_orange));
            } else {
                holder.subConsumerHandsView.setTextColor(resources.getColor(R.color.found_title));
            }

            if (model.getConsumerHands() == 0) {
                holder.consumerHandsView.setTextColor(resources.getColor(R.color.promoter_orange));
            } else {
                holder.consumerHandsView.setTextColor(resources.getColor(R.color.found_title));
            }

            // The "" + prefix turns the count into a string, so TextView.setText does not treat
            // the int as a resource ID.
            holder.subConsumerHandsView.setText("" + model.getSubConsumerHands());
            holder.consumerHandsView.setText("" + model.getConsumerHands());
            holder.nicknameView.setText(model.getNickName());

            String date = DateUtil.formatDateTime(model.getCreateDate());
            if (!TextUtils.isEmpty(date)) {
                // The formatted date is split on a two-space separator, and the two parts are
                // shown on separate lines. For example, "a  b" becomes "a", a newline, then "b".
                // The text is only set when the formatted date is non-empty.
                String[] createDate = date.split("  ");
                holder.registeredTimeView.setText(createDate[0].trim() + "\n" + createDate[1].trim());
            }
        }
        return convertView;
    }

    /**
     * Caches the four text views of one inflated row.
     */
    class PromoteSubUsersHolder {
        TextView subConsumerHandsView;
        TextView consumerHandsView;
        TextView nicknameView;
        TextView registeredTimeView;
    }
}
