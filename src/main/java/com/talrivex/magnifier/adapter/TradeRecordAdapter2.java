/*
 * Binds FuturesTradeRecord rows with a ViewHolder kept in each row's tag. Prices go through
 * FinancialUtil.formatPrice with the product given at construction, and amounts through
 * FinancialUtil.formatAmount.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberio.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesTradeRecord;

import java.util.List;

/**
 * 期货已平仓记录：方向与手数、盈亏(盈红亏绿)、买卖价和平仓时间。价格按商品的小数位显示。
 */
public class TradeRecordAdapter2 extends BaseListAdapter<FuturesTradeRecord> {

    private Product product;

    public TradeRecordAdapter2(Context context, Product product, List<FuturesTradeRecord> records) {
        super(context, records);
        this.product = product;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once, when the row is inflated; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stocks_futures_trade_record_item, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.stocks_record_title);
            holder.profitText = (TextView) convertView.findViewById(R.id.stocks_record_profit);
            holder.pricesText = (TextView) convertView.findViewById(R.id.stocks_record_prices);
            holder.dateText = (TextView) convertView.findViewById(R.id.stocks_record_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FuturesTradeRecord record = getItem(position);
        // Trade type 0 shows the long label; every other value shows the short label.
        String direction = context.getString(record.getTradeType() == 0 ? R.string.stocks_buy_long : R.string.stocks_buy_short);
        // The title is the direction label, a space, the count, and then the hand unit string with
        // no space before it.
        holder.titleText.setText(direction + " " + record.getCount() + context.getString(R.string.stocks_hand));
        double profit = record.getLossProfit();
        // Only a positive profit gets an explicit plus; any minus sign comes from formatAmount,
        // and zero prints without a sign.
        holder.profitText.setText((profit > 0 ? "+" : "") + FinancialUtil.formatAmount(profit));
        // Losses are green and everything else, zero included, is red.
        holder.profitText.setTextColor(context.getResources().getColor(profit < 0 ? R.color.stock_green : R.color.stock_red));
        // Buy price and sale price fill the two placeholders of stocks_record_prices, in that
        // order.
        holder.pricesText.setText(context.getString(R.string.stocks_record_prices,
                FinancialUtil.formatPrice(record.getBuyPrice(), product),
                FinancialUtil.formatPrice(record.getSalePrice(), product)));
        holder.dateText.setText(record.getSaleDate());
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        TextView profitText;
        TextView pricesText;
        TextView dateText;
    }
}
