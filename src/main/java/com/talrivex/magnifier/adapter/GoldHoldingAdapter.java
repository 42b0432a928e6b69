/*
 * Lists open futures orders, each row showing direction and lots, buy price, floating profit and a
 * close button. Floating profit comes from the order's getGoldEarnings with the latest long and
 * short prices and the contract multiple. Pressing close records the profit at that moment, marks
 * the order as closing and calls the listener. setFuturesList hands closing orders to the listener
 * for polling and asks it to check orders whose close was entrusted.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.FuturesModel;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 期货持仓列表：每行一个订单（方向、手数、买入价、按平仓价算的浮动盈亏、平仓按钮）。
 * 平多以买一价（longPrice）、平空以卖一价（shortPrice）计。
 */
public class GoldHoldingAdapter extends BaseAdapter {

    public interface Listener {
        /** 查询某单的成交状态，成交（6）后把它改为 saleType */
        void onRequestFuturesStatus(FuturesModel futuresModel, int saleType);

        /** 单笔平仓 */
        void onSellSingleOrder(FuturesModel futuresModel);

        /** 正在平仓中的订单，需要轮询结果 */
        void onSellingOrderPollStatus(ArrayList<FuturesModel> pollStatusOrderList);
    }

    private final Context mContext;
    private final Product mProduct;
    /**
     * Passed into every profit calculation, and fixed for the adapter's lifetime.
     */
    private final BigDecimal mMultiple;
    private List<FuturesModel> mFuturesList;
    /**
     * Starts at 0, which counts as no price, so rows show "— —" until real prices arrive.
     */
    private Double mLongPrice = 0d;
    private Double mShortPrice = 0d;
    /**
     * While false, setPrices ignores new prices and profits stay at the last values.
     */
    private boolean mPriceRefreshEnabled = true;
    private Listener mListener;
    /**
     * Profit frozen at the moment close was pressed, keyed by order id; entries are only added.
     */
    private final Map<Integer, BigDecimal> mClosedEarnings = new HashMap<>();

    public GoldHoldingAdapter(Context context, List<FuturesModel> futuresList, Product product, BigDecimal multiple) {
        mContext = context;
        mFuturesList = futuresList;
        mProduct = product;
        mMultiple = multiple;
    }

    public void setOnActionListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Only the list reference is replaced; the caller must call notifyDataSetChanged to redraw.
     */
    public void setFuturesList(List<FuturesModel> futuresList) {
        mFuturesList = futuresList;
        if (mListener == null || futuresList == null) {
            return;
        }
        // Orders in STATUS_SALE_PROCESSING are gathered into one list for polling, and each
        // STATUS_SALE_ENTRUST_SUCCSS order gets its own status request asking to become
        // STATUS_SALE_SUCCSS.
        ArrayList<FuturesModel> selling = new ArrayList<>();
        for (FuturesModel model : futuresList) {
            if (model.getStatus() == OrderStatus.STATUS_SALE_PROCESSING) {
                selling.add(model);
            } else if (model.getStatus() == OrderStatus.STATUS_SALE_ENTRUST_SUCCSS) {
                mListener.onRequestFuturesStatus(model, OrderStatus.STATUS_SALE_SUCCSS);
            }
        }
        if (!selling.isEmpty()) {
            mListener.onSellingOrderPollStatus(selling);
        }
    }

    public void setPrices(Double longPrice, Double shortPrice) {
        // Both prices are replaced together, so long and short never come from different updates.
        if (mPriceRefreshEnabled) {
            mLongPrice = longPrice;
            mShortPrice = shortPrice;
        }
    }

    public Double getLongPrice() {
        return mLongPrice;
    }

    public Double getShortPrice() {
        return mShortPrice;
    }

    public void setPriceRefreshEnabled(boolean enabled) {
        mPriceRefreshEnabled = enabled;
    }

    @Override
    public int getCount() {
        return mFuturesList == null ? 0 : mFuturesList.size();
    }

    @Override
    public FuturesModel getItem(int position) {
        return mFuturesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the order rather than the position, so getItemId stays tied to the
        // order.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gold_holding, parent, false);
        }
        final FuturesModel model = getItem(position);
        TextView typeView = (TextView) convertView.findViewById(R.id.tv_holding_type);
        TextView priceView = (TextView) convertView.findViewById(R.id.tv_holding_buy_price);
        TextView profitView = (TextView) convertView.findViewById(R.id.tv_holding_profit);
        Button closeButton = (Button) convertView.findViewById(R.id.btn_holding_close);

        typeView.setText((model.getTradeType() == 0 ? "买多" : "买空") + " " + model.getCount() + "手");
        typeView.setTextColor(model.getTradeType() == 0 ? Color.rgb(0xE5, 0x3E, 0x3E) : Color.rgb(0x1A, 0xA2, 0x5A));
        priceView.setText(FinancialUtil.formatPrice(model.getBuyPrice(), mProduct));

        // Stays null when neither case applies, which prints the "— —" placeholder.
        BigDecimal earnings = null;
        if (model.getStatus() != OrderStatus.STATUS_POSITION && mClosedEarnings.containsKey(model.getId())) {
            // 已发出平仓的单子停在平仓时的盈亏，不再随行情变动
            earnings = mClosedEarnings.get(model.getId());
        } else if (mLongPrice != null && mShortPrice != null && mLongPrice > 0 && mShortPrice > 0) {
            earnings = model.getGoldEarnings(mLongPrice, mShortPrice, mMultiple);
        }
        if (earnings != null) {
            // Only profit above zero gets "+", while zero is still red because the color test is
            // signum >= 0.
            profitView.setText((earnings.signum() > 0 ? "+" : "") + FinancialUtil.formatAmount(earnings));
            profitView.setTextColor(earnings.signum() >= 0 ? Color.rgb(0xE5, 0x3E, 0x3E) : Color.rgb(0x1A, 0xA2, 0x5A));
        } else {
            profitView.setText("— —");
        }

        int status = model.getStatus();
        if (status == OrderStatus.STATUS_POSITION) {
            closeButton.setEnabled(true);
            closeButton.setText(R.string.futures_close_position);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is checked again because the row's order may have changed since
                    // the listener was set.
                    if (mListener != null && model.getStatus() == OrderStatus.STATUS_POSITION) {
                        if (mLongPrice != null && mShortPrice != null && mLongPrice > 0 && mShortPrice > 0) {
                            // The profit is stored before the status changes, so the redraw below
                            // already shows the frozen value.
                            mClosedEarnings.put(model.getId(), model.getGoldEarnings(mLongPrice, mShortPrice, mMultiple));
                        }
                        // Marking the order as closing before the redraw disables the button at
                        // once, which keeps a second press from sending a second close.
                        model.setStatus(OrderStatus.STATUS_SALE_PROCESSING);
                        notifyDataSetChanged();
                        mListener.onSellSingleOrder(model);
                    }
                }
            });
        } else {
            closeButton.setEnabled(false);
            closeButton.setOnClickListener(null);
            if (status == OrderStatus.STATUS_SALE_SUCCSS) {
                closeButton.setText(R.string.futures_closed);
            } else if (status > OrderStatus.STATUS_POSITION) {
                closeButton.setText(R.string.futures_closing);
            } else {
                closeButton.setText(R.string.futures_buying);
            }
        }
        return convertView;
    }
}
