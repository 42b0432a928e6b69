/*
 * Inflates a fixed layout of three rows and a more link into itself and only hands those views
 * out; the caller fills them and handles clicks.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/** Today's three leading sectors, each a row of name, change and a bar, and a "more" link. */
public class TodayLeadStocks extends LinearLayout {

    private final LinearLayout top1Stock;
    private final LinearLayout top2Stock;
    private final LinearLayout top3Stock;
    private final TextView moreStocks;

    public TodayLeadStocks(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Attaching to this while inflating makes the layout part of this view, so the
        // findViewById calls below search it directly.
        LayoutInflater.from(context).inflate(R.layout.widget_today_lead_stocks, this, true);
        top1Stock = (LinearLayout) findViewById(R.id.top1_stock);
        top2Stock = (LinearLayout) findViewById(R.id.top2_stock);
        top3Stock = (LinearLayout) findViewById(R.id.top3_stock);
        moreStocks = (TextView) findViewById(R.id.tv_more_stocks);
    }

    public LinearLayout getTop1Stock() {
        return top1Stock;
    }

    public LinearLayout getTop2Stock() {
        return top2Stock;
    }

    public LinearLayout getTop3Stock() {
        return top3Stock;
    }

    public TextView getMoreStocks() {
        return moreStocks;
    }
}
