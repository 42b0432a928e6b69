/*
 * Shows a futures quote as five stacked text rows: last price, change, previous close, ask 1 and
 * bid 1. A product can be set to format prices for it; without one, a general price format is
 * used. updateQuota fills the rows and hands the change values to setPriceChange. That method
 * writes the signed change and colours both the change row and the last-price row.
 */
package com.miberio.magnifier.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

/**
 * 期货盘口：最新价、涨跌、昨收、买一/卖一价与量。
 */
public class QuotationView extends LinearLayout {

    /**
     * Optional; it may be set or replaced at any time and takes effect at the next update.
     */
    private Product mProduct;
    private final TextView mLastPrice;
    private final TextView mPriceChange;
    private final TextView mPreClose;
    private final TextView mAsk;
    private final TextView mBid;

    public QuotationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(24, 16, 24, 16);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Rows are added in this order, so it is also their order on screen, top to bottom.
        mLastPrice = addRow(context, 22);
        mPriceChange = addRow(context, 14);
        mPreClose = addRow(context, 14);
        mAsk = addRow(context, 14);
        mBid = addRow(context, 14);
    }

    private TextView addRow(Context context, int textSize) {
        TextView view = new TextView(context);
        view.setTextSize(textSize);
        view.setGravity(Gravity.START);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

    /**
     * Missing prices show a dash placeholder instead of a number.
     */
    private String price(Double value) {
        if (value == null) {
            return "— —";
        }
        return mProduct != null ? FinancialUtil.formatPrice(value, mProduct) : FinancialUtil.formatPrice(value);
    }

    public void updateQuota(FuturesQuotaData data) {
        // A null quote changes nothing, so the rows keep the last values shown.
        if (data == null) {
            return;
        }
        mLastPrice.setText("最新价 " + price(data.getLastPrice()));
        mPreClose.setText("昨收 " + price(data.getPreClosePrice()));
        // A missing volume shows "--"; otherwise the volume is appended as given.
        mAsk.setText("卖一 " + price(data.getAskPrice1()) + "  " + (data.getAskVolume1() == null ? "--" : data.getAskVolume1()));
        mBid.setText("买一 " + price(data.getBidPrice1()) + "  " + (data.getBidVolume1() == null ? "--" : data.getBidVolume1()));
        setPriceChange(data.getPriceChange(), data.getPriceChangePercent());
    }

    public void setPriceChange(Double priceChange, Double percent) {
        if (priceChange == null) {
            // A null change resets the text, but the row colours stay as last set.
            mPriceChange.setText("涨跌 — —");
            return;
        }
        // Zero or positive changes get an explicit "+", used before both the price and the
        // percent. Negative values carry no added sign here.
        String sign = priceChange >= 0 ? "+" : "";
        String text = "涨跌 " + sign + price(priceChange);
        if (percent != null) {
            text += "  " + sign + FinancialUtil.formatPercent(percent);
        }
        mPriceChange.setText(text);
        // Zero or positive changes are drawn in red and negative ones in green, on both the change
        // row and the last-price row.
        int color = priceChange >= 0 ? Color.rgb(0xE5, 0x3E, 0x3E) : Color.rgb(0x1A, 0xA2, 0x5A);
        mPriceChange.setTextColor(color);
        mLastPrice.setTextColor(color);
    }
}
