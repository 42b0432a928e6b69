/*
 * Lists commission entries, one row per WaterCommissionModel, showing an amount in yuan, a
 * creation time and a status text. Items come from the constructor or from setItems. Rows are
 * inflated against the parent without being attached, then reused through a ViewHolder stored as
 * the view's tag.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.FinancialUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WaterCommissionAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private SimpleDateFormat dateFormat;

    private ArrayList<WaterCommissionModel> items;
	
	public WaterCommissionAdapter(Context context,ArrayList<WaterCommissionModel> items) {
        this.context = context;
        this.items = items;
		inflater = LayoutInflater.from(context);
		// "HH:mm" pattern with a Chinese locale, handed to DateUtil.formatRelative for each row.
		dateFormat = new SimpleDateFormat("HH:mm",Locale.CHINA);
	}

    public void setItems(ArrayList<WaterCommissionModel> items) {
        this.items = items;
    }

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false lets the row's layout parameters match
			// the parent's type while the list attaches the view itself.
			convertView = inflater.inflate(R.layout.layout_water_commission, parent, false);

			holder.moneyText = (TextView) convertView.findViewById(R.id.tv_commission_money);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_commission_time);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_commission_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Binding is skipped when the list is null or empty, so in that case the row keeps
        // whatever text it already had.
        if(items != null && !items.isEmpty()) {
            WaterCommissionModel model = items.get(position);
            // The formatted amount is followed by 元, the yuan unit.
            holder.moneyText.setText(FinancialUtil.formatAmount(model.getInOutCommissions()) + "元");

            // Passes the creation date, the "HH:mm" format and the text "天 " to
            // DateUtil.formatRelative.
            holder.timeText.setText(DateUtil.formatRelative(model.getCreateDate(), dateFormat, "天 "));
            holder.statusText.setText(model.getStatus());
        }
		
		return convertView;
	}
	
	class ViewHolder {
		TextView timeText;
		TextView moneyText;
		TextView statusText;
	}

}
