/*
 * Shows a product's current price and its latest trade in two stacked text rows. The product
 * passed to the constructor is kept and used to format every price. Quote data updates the price
 * row, trade entities update the trade row, and an error replaces the trade row with a failure
 * message. Each setter only sets text, so calls may come in any order.
 */
package com.miberio.magnifier.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FutureLiveEntity;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

/**
 * 实时成交播报：当前价与最近一笔用户成交（谁、买多/买空、几手、何时）。
 */
public class HoldingLiveView extends LinearLayout {

    /**
     * Fixed at construction, so every later price is formatted for this one product.
     */
    private final Product mProduct;
    private final TextView mPriceView;
    private final TextView mLiveView;

    public HoldingLiveView(Context context, Product product) {
        super(context);
        mProduct = product;
        setOrientation(VERTICAL);
        setPadding(24, 16, 24, 16);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPriceView = new TextView(context);
        mPriceView.setTextSize(16);
        addView(mPriceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLiveView = new TextView(context);
        mLiveView.setTextSize(14);
        mLiveView.setText("暂无成交");
        addView(mLiveView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The price row stays blank until the first quote that has a last price; a null quote or null
     * price keeps the text already shown.
     */
    public void setFuturesQuotaData(FuturesQuotaData data) {
        if (data != null && data.getLastPrice() != null) {
            mPriceView.setText("当前价 " + FinancialUtil.formatPrice(data.getLastPrice(), mProduct));
        }
    }

    /**
     * A null entity is ignored, which leaves the previous trade (or the initial no-trade text) on
     * screen.
     */
    public void setLiveEntity(FutureLiveEntity entity) {
        if (entity == null) {
            return;
        }
        // Trade type 0 is labelled 买多 and any other value, 1 or otherwise, is labelled 买空; a null
        // create date adds nothing after the count.
        mLiveView.setText(entity.getNickName() + " " + (entity.getTradeType() == 0 ? "买多" : "买空") + " "
                + entity.getCount() + "手  " + (entity.getCreateDate() == null ? "" : entity.getCreateDate()));
    }

    /**
     * The error's details are not used; the trade row just shows a fixed failure message in place
     * of whatever trade was there.
     */
    public void showError(VolleyError error) {
        mLiveView.setText("成交播报获取失败");
    }
}
