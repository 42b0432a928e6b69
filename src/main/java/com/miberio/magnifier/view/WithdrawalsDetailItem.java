/*
 * Inflates a two-text row into itself and fills both texts from XML attributes when any are given;
 * code can later replace the value text.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/** A row of a withdrawal's details: its label (from the layout) on the left, its value on the right. */
public class WithdrawalsDetailItem extends RelativeLayout {

    private final TextView labelView;
    private final TextView contentView;

    public WithdrawalsDetailItem(Context context) {
        this(context, null);
    }

    public WithdrawalsDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_withdrawals_detail_item, this, true);
        labelView = (TextView) findViewById(R.id.widget_detail_item_label);
        contentView = (TextView) findViewById(R.id.widget_detail_item_content);
        // attrs is null when the view is created in code, which leaves both texts as the layout
        // sets them.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WithdrawalsDetailItem);
            labelView.setText(a.getText(R.styleable.WithdrawalsDetailItem_detailItemLabel));
            contentView.setText(a.getText(R.styleable.WithdrawalsDetailItem_detailItemContent));
            a.recycle();
        }
    }

    /**
     * Replaces whatever detailItemContent gave, while the label keeps its XML value.
     */
    public void setContentText(String text) {
        contentView.setText(text);
    }
}
