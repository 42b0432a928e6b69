/*
 * Shows an array of strings as a single-choice list, such as preset take-profit or stop-loss
 * amounts. The selected index is stored here; getView checks, selects and reds the row at that
 * index and greys every other row. Rows are inflated once and then reused.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.talrivex.magnifier.R;

/**
 * 单选的文字列表（如止盈、止损金额），选中项勾选并标红
 */
public class CheckableTextAdapter extends BaseAdapter {

    private Context context;
    private String[] texts;
    /**
     * Any index outside the array, such as -1, leaves no row checked.
     */
    private int selectedPosition;

    public CheckableTextAdapter(Context context, String[] texts, int selectedPosition) {
        this.context = context;
        this.texts = texts;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Refreshes all rows so the old selection is cleared and the new one drawn.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return texts == null ? 0 : texts.length;
    }

    @Override
    public String getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_checkable_text, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView.findViewById(R.id.tv_checkable_text);
        // checked, selected and text color must all be set on every bind, since a reused view
        // still carries the state of the row it showed before.
        boolean checked = position == selectedPosition;
        textView.setText(texts[position]);
        textView.setChecked(checked);
        textView.setSelected(checked);
        textView.setTextColor(checked ? context.getResources().getColor(R.color.red_bright) : context.getResources().getColor(R.color.black_light));
        return convertView;
    }
}
