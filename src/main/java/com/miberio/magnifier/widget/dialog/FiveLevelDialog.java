/*
 * Builds a price-level picker in code: a title, ten tappable rows and a confirm button in one
 * vertical layout. Each row is a TextView whose tag holds its label, and its price is found by
 * looking the row up in askRows or bidRows at the same index in askPrices or bidPrices. updateData
 * refreshes the texts and prices, and selectRow and updateData keep selectedPrice in step with the
 * highlighted row. The confirm listener reads the choice through getSelectedPrice().
 */
package com.miberio.magnifier.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.factory.FiveLevelQuotaFactory;
import com.talrivex.magnifier.model.newmodel.commodity.FiveLevelQuota;

/**
 * The five best asks over the five best bids; a tap on a level picks its price, and the confirm
 * button hands the picked price to its listener. Orientation 0 (sell) starts on the best bid,
 * 1 (buy) on the best ask.
 */
public class FiveLevelDialog extends android.app.Dialog {

    /**
     * The row arrays, the price arrays and updateData's five-element literals all assume exactly
     * this many levels.
     */
    private static final int LEVELS = 5;

    private final int orientation;
    private final FiveLevelQuotaFactory formatter;
    /**
     * Index 0 is the first level, read from getAskPrice1 or getBidPrice1, and index 4 is the
     * fifth.
     */
    private final TextView[] askRows = new TextView[LEVELS];
    private final TextView[] bidRows = new TextView[LEVELS];
    private final Button confirmButton;
    /**
     * The arrays start as zeros and are replaced whole by each non-null updateData call.
     */
    private double[] askPrices = new double[LEVELS];
    private double[] bidPrices = new double[LEVELS];
    /**
     * The row currently highlighted, and its price as last read by priceOf.
     */
    private TextView selectedRow;
    private double selectedPrice;

    public FiveLevelDialog(Activity activity, FiveLevelQuota quota, int orientation, FiveLevelQuotaFactory formatter) {
        super(activity, R.style.WidgetDialog);
        this.orientation = orientation;
        this.formatter = formatter;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.widget_dialog_bg);
        // 280 density-independent pixels turned into screen pixels; at density 2.0 the minimum
        // width is 560 px.
        root.setMinimumWidth((int) (280 * activity.getResources().getDisplayMetrics().density));
        TextView title = new TextView(activity);
        title.setText(R.string.widget_five_level_title);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        title.setTextColor(activity.getResources().getColor(R.color.widget_dialog_text));
        root.addView(title);
        // Asks are added from level 5 down to level 1, so ask 1 sits right above bid 1 and the two
        // first levels meet in the middle of the list.
        for (int i = LEVELS - 1; i >= 0; i--) {
            askRows[i] = addRow(root, activity.getString(R.string.widget_sell_level, i + 1));
        }
        for (int i = 0; i < LEVELS; i++) {
            bidRows[i] = addRow(root, activity.getString(R.string.widget_buy_level, i + 1));
        }
        confirmButton = new Button(activity);
        confirmButton.setText(R.string.widget_positive);
        confirmButton.setTextColor(activity.getResources().getColor(R.color.widget_button_text));
        root.addView(confirmButton);
        setContentView(root);
        // Prices are filled before the first selection, so priceOf returns the quote's price and
        // not the zero the arrays start with.
        updateData(quota);
        selectRow(orientation == 0 ? bidRows[0] : askRows[0]);
    }

    private TextView addRow(LinearLayout root, String label) {
        final TextView row = new TextView(getContext());
        // The tag keeps the bare label, so updateData can rebuild the row text without repeating
        // labels.
        row.setTag(label);
        row.setPadding(32, 16, 32, 16);
        row.setTextColor(getContext().getResources().getColor(R.color.widget_dialog_text));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRow(row);
            }
        });
        root.addView(row);
        return row;
    }

    /**
     * Clears the old highlight, marks the new row and reads its current price; tapping the same
     * row again just reselects it.
     */
    private void selectRow(TextView row) {
        if (selectedRow != null) {
            selectedRow.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedRow = row;
        row.setBackgroundResource(R.color.widget_dialog_divider);
        selectedPrice = priceOf(row);
    }

    /**
     * Matches by reference against both arrays; a view that belongs to neither yields 0.
     */
    private double priceOf(TextView row) {
        for (int i = 0; i < LEVELS; i++) {
            if (row == askRows[i]) {
                return askPrices[i];
            }
            if (row == bidRows[i]) {
                return bidPrices[i];
            }
        }
        return 0;
    }

    /** Shows the new levels; the picked level keeps its place and takes its new price. */
    public void updateData(FiveLevelQuota quota) {
        // A null quota leaves the rows, prices and selection as they were.
        if (quota == null) {
            return;
        }
        askPrices = new double[]{value(quota.getAskPrice1()), value(quota.getAskPrice2()), value(quota.getAskPrice3()),
                value(quota.getAskPrice4()), value(quota.getAskPrice5())};
        bidPrices = new double[]{value(quota.getBidPrice1()), value(quota.getBidPrice2()), value(quota.getBidPrice3()),
                value(quota.getBidPrice4()), value(quota.getBidPrice5())};
        // Volumes are joined into the text as they come, with no formatting.
        Object[] askVolumes = {quota.getAskVolume1(), quota.getAskVolume2(), quota.getAskVolume3(), quota.getAskVolume4(), quota.getAskVolume5()};
        Object[] bidVolumes = {quota.getBidVolume1(), quota.getBidVolume2(), quota.getBidVolume3(), quota.getBidVolume4(), quota.getBidVolume5()};
        for (int i = 0; i < LEVELS; i++) {
            askRows[i].setText(askRows[i].getTag() + "    " + formatter.format(askPrices[i]) + "    " + askVolumes[i]);
            bidRows[i].setText(bidRows[i].getTag() + "    " + formatter.format(bidPrices[i]) + "    " + bidVolumes[i]);
        }
        // The selected row keeps its place, so if ask 2 moves from 10.5 to 10.6 the selected price
        // becomes 10.6.
        if (selectedRow != null) {
            selectedPrice = priceOf(selectedRow);
        }
    }

    /**
     * Missing prices count as 0, which the formatter then prints like any other price.
     */
    private static double value(Number number) {
        return number == null ? 0 : number.doubleValue();
    }

    public double getSelectedPrice() {
        return selectedPrice;
    }

    /**
     * Looks up the string resource and defers to the String overload.
     */
    public void setConfirmButton(int textRes, OnClickListener listener) {
        setConfirmButton(getContext().getString(textRes), listener);
    }

    /** The confirm button's text and listener; the dialog closes after the listener runs. */
    public void setConfirmButton(String text, final OnClickListener listener) {
        confirmButton.setText(text);
        // Replaces any earlier click handler, so only the last listener set is called.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(FiveLevelDialog.this, BUTTON_POSITIVE);
                }
                // The listener runs first, so it can still call getSelectedPrice before the dialog
                // closes.
                dismiss();
            }
        });
    }
}
