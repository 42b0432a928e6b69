/*
 * Shows products as fixed-width quote cells in a HorizontalListView. getView builds each cell's
 * view tree in code on every call, gives the price texts known IDs, and passes a holder to
 * bindView. bindView shows the name, a dot when the item has cash orders, and the item's cached
 * quotation. When the item has no quotation yet, it calls loadQuotation. loadQuotation fetches the
 * latest quote list and finds the entry whose symbol plus contract month equals the product's
 * instrument ID. It passes that entry to updateQuotation, which stores it on the item and repaints
 * the cell if the cell is still on screen. Later binds of the same item read the stored quotation,
 * so they send no further request.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.gson.ProductQuotationList;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.DisplayUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class ProductQuoteAdapter extends BaseAdapter {

    /**
     * Backing list. It starts empty with the context-only constructor and is swapped by setItems.
     */
    private List<ProductListItem> items;
    private Context context;

    public ProductQuoteAdapter(Context context) {

        this.context = context;
        this.items = new ArrayList<>();
    }

    public ProductQuoteAdapter(List<ProductListItem> items, Context context) {

        this.items = items;
        this.context = context;
    }

    /**
     * Called from the network response, possibly after the list has scrolled or been replaced. The
     * quotation is stored on the item before anything else, so a later bind shows it even when no
     * cell is repainted now.
     */
    private void updateQuotation(int position, ProductListItem item, HorizontalListView listView, ProductQuotationList.DataBean dataBean) {

        item.setQuotation(dataBean);
        // Repaints only if the same item object is still at this position. The child index is
        // relative to the first visible cell: position 5 with first visible position 3 gives child
        // 2. An index outside the visible children gives null, and nothing is drawn.
        View childView = (position < items.size() && items.get(position) == item)
                ? listView.getChildAt(position - listView.getFirstVisiblePosition()) : null;
        if (childView != null) {
            // These lookups rely on the IDs that getView gives the created text views. The view
            // held in changePricePercent is the one with ID tv_change_price.
            TextView changePercentText = (TextView) childView.findViewById(R.id.tv_change_price_percent);
            TextView changePricePercent = (TextView) childView.findViewById(R.id.tv_change_price);
            TextView priceLast = (TextView) childView.findViewById(R.id.tv_last_price);

            // Here the sign is read from the formatted price change, not the percent. A
            // non-negative change gets a "+" before the percent text.
            if (item.getProduct().getMarketStatus() == 1) {
                if (FinancialUtil.formatPercent(dataBean.getPriceChange()).startsWith("-")) {
                    changePercentText.setText(FinancialUtil.formatPercent(dataBean.getPriceChangePercent()));
                    changePercentText.setTextColor(context.getResources().getColor(R.color.quotation_green));
                    changePricePercent.setTextColor(context.getResources().getColor(R.color.quotation_green));
                    priceLast.setTextColor(context.getResources().getColor(R.color.quotation_green));
                } else {
                    changePercentText.setText("+" + FinancialUtil.formatPercent(dataBean.getPriceChangePercent()));
                    changePercentText.setTextColor(context.getResources().getColor(R.color.quotation_red));
                    changePricePercent.setTextColor(context.getResources().getColor(R.color.quotation_red));
                    priceLast.setTextColor(context.getResources().getColor(R.color.quotation_red));
                }
            } else {
                changePercentText.setTextColor(context.getResources().getColor(R.color.quotation_gray));
                changePricePercent.setTextColor(context.getResources().getColor(R.color.quotation_gray));
                priceLast.setTextColor(context.getResources().getColor(R.color.quotation_gray));
                changePercentText.setText(FinancialUtil.formatPercent(dataBean.getPriceChangePercent()));
            }
            // The last price is formatted to the product's price scale, while bindView writes it
            // with String.valueOf.
            priceLast.setText(FinancialUtil.formatPrice(dataBean.getLastPrice(), item.getProduct().getPriceScale()));
            changePricePercent.setText(String.valueOf(FinancialUtil.formatAmount(dataBean.getPriceChange())));
        }
    }

    /**
     * The parent is passed on so loadQuotation can find the cell in the list when its response
     * arrives.
     */
    private void bindView(ProductQuoteHolder holder, int position, ViewGroup parent) {
        ProductListItem productItem = (ProductListItem) getItem(position);
        Product product = productItem.getProduct();
        ProductQuotationList.DataBean productQuotation = productItem.getQuotation();
        PositionOrderCount positionOrderCount = productItem.getOrderCount();

        holder.nameView.setText(product.getCommodityName());

        // The dot is made INVISIBLE rather than GONE, so it keeps its 4 dp slot and the name keeps
        // the same place in every cell.
        if (positionOrderCount != null && positionOrderCount.hasCashOrders()) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.INVISIBLE);
        }

        if (productQuotation != null) {
            // A market status other than 1 turns the texts gray. Otherwise the sign is read from
            // the formatted text: anything that formats with a leading "-" is green, and
            // everything else, zero included, is red.
            if (product.getMarketStatus() != 1) {

                holder.changePercentView.setTextColor(context.getResources().getColor(R.color.quotation_gray));
                holder.changePriceView.setTextColor(context.getResources().getColor(R.color.quotation_gray));
                holder.lastPriceView.setTextColor(context.getResources().getColor(R.color.quotation_gray));

            } else if (FinancialUtil.formatPercent(productQuotation.getPriceChangePercent()).startsWith("-")) {

                holder.changePercentView.setTextColor(context.getResources().getColor(R.color.quotation_green));
                holder.changePriceView.setTextColor(context.getResources().getColor(R.color.quotation_green));
                holder.lastPriceView.setTextColor(context.getResources().getColor(R.color.quotation_green));

            } else {

                holder.changePercentView.setTextColor(context.getResources().getColor(R.color.quotation_red));
                holder.changePriceView.setTextColor(context.getResources().getColor(R.color.quotation_red));
                holder.lastPriceView.setTextColor(context.getResources().getColor(R.color.quotation_red));
            }
            // The last price is written as the raw double value, and the change and percent go
            // through FinancialUtil.
            holder.lastPriceView.setText(String.valueOf(productQuotation.getLastPrice()));
            holder.changePriceView.setText(FinancialUtil.formatAmount(productQuotation.getPriceChange()));
            holder.changePercentView.setText(FinancialUtil.formatPercent(productQuotation.getPriceChangePercent()));

        } else {
            // The cell keeps its "--" placeholders until the response arrives. Until a quotation
            // is stored, each bind of this item sends another request.
            loadQuotation(position, productItem, parent);
        }
    }

    /**
     * The parent must be the HorizontalListView this adapter is attached to. The cast fails for
     * any other ViewGroup. Position and item are captured so the response can be matched to its
     * cell later.
     */
    public void loadQuotation(final int position, final ProductListItem productQuoteItem, ViewGroup parent) {
        final HorizontalListView listView = (HorizontalListView) parent;


        new RequestBuilder<ProductQuotationList>()
                .url(ApiConfig.buildUrl("/market/quote/get-last-quote-list"))
                .type(new TypeToken<ProductQuotationList>() {
                }.getType())
                .listener(new Response.Listener<ProductQuotationList>() {

                    @Override
                    public void onResponse(ProductQuotationList response) {
                        handleQuotationList(response);
                    }

                    private void handleQuotationList(ProductQuotationList response) {

                        // Stops unless the response exists, its code is 200 and its data list is
                        // not null. The single & means both the code and the data are checked once
                        // the response is known to be non-null.
                        if (!((response != null)
                                && ((response.getCode() == 200)
                                & (response.getData() != null)))) return;
                        // Every entry is scanned, and each one whose key matches calls
                        // updateQuotation. With several matches, the last one stays on the item.
                        for (int i = 0; i < response.getData().size(); i++) {

                            // The key is the symbol joined directly to the last trade date or
                            // contract month. For example, symbol "AB" with month "12" matches the
                            // instrument ID "AB12".
                            if ((response.getData().get(i).getSymbol()
                                    + response.getData().get(i).getLastTradeDateOrContractMonth()).
                                    equals(productQuoteItem.getProduct().getInstrumentID())) {
                                updateQuotation(position, productQuoteItem, listView, response.getData().get(i));
                            }
                        }
                    }

                })
                .errorListener(new SimpleErrorListener(false))
                .build()
                .send();
    }

    /**
     * Replaces the list reference and asks the attached list to redraw. Items that already hold a
     * quotation are shown without a new request.
     */
    public void setItems(List<ProductListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is the item's hashCode, so IDs are only as distinct as ProductListItem's hashCode
        // makes them.
        return items.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // convertView is ignored, so every call builds a new cell and a new holder.
        RelativeLayout itemLayout = new RelativeLayout(context);
        // 根据item个数确定每个item宽度
        int goodsNum = getCount() == 1 ? 1 : (getCount() == 2 ? 2 : 3);

        Integer itemWidth = DisplayUtil.getScreenWidth() / goodsNum;
        itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setBackgroundColor(context.getResources().getColor(R.color.color_white));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding((int) DisplayUtil.dpToPx(12), (int) DisplayUtil.dpToPx(12), (int) DisplayUtil.dpToPx(12),
                (int) DisplayUtil.dpToPx(12));

        LinearLayout nameLayout = new LinearLayout(context);
        nameLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth() - 1
                , RelativeLayout.LayoutParams.WRAP_CONTENT));
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setGravity(Gravity.CENTER);

        TextView nameView = new TextView(context);
        View dividerView = new View(context);
        nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT));
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setTextColor(context.getResources().getColor(R.color.color_text_1));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameLayout.addView(nameView);

        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                (int) DisplayUtil.dpToPx(4), (int) DisplayUtil.dpToPx(4));
        dividerLayoutParams.setMargins((int) DisplayUtil.dpToPx(2), 0, 0, 0);
        dividerView.setLayoutParams(dividerLayoutParams);
        dividerView.setBackgroundResource(R.drawable.red_round_shape);
        nameLayout.addView(dividerView);

        TextView priceLast = new TextView(context);
        priceLast.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT));
        priceLast.setGravity(Gravity.CENTER_HORIZONTAL);
        priceLast.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The price texts start as "--" placeholders and stay that way until a quotation is bound.
        priceLast.setText("--");

        contentLayout.addView(nameLayout);
        contentLayout.addView(priceLast);

        LinearLayout priceChangeLayout = new LinearLayout(context);
        priceChangeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT));
        priceChangeLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView changePrice = new TextView(context);
        changePrice.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        changePrice.setGravity(Gravity.CENTER_HORIZONTAL);
        changePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        changePrice.setText("--");

        TextView changePricePercent = new TextView(context);
        changePricePercent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        changePricePercent.setGravity(Gravity.CENTER_HORIZONTAL);
        changePricePercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        changePricePercent.setText("--%");

        priceChangeLayout.addView(changePrice);
        priceChangeLayout.addView(changePricePercent);

        View lineView = new View(context);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                (int) DisplayUtil.dpToPx(1), (int) DisplayUtil.dpToPx(64));
        rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // These margins are in raw pixels, unlike the dp-converted sizes around them.
        rootLayoutParams.setMargins(0, 8, 0, 8);
        lineView.setLayoutParams(rootLayoutParams);
        lineView.setBackgroundColor(context.getResources().getColor(R.color.color_text_3));

        // Gives the text views fixed IDs so updateQuotation can find them again inside a cell by
        // findViewById.
        changePrice.setId(R.id.tv_change_price);
        priceLast.setId(R.id.tv_last_price);
        changePricePercent.setId(R.id.tv_change_price_percent);

        //bind view
        ProductQuoteHolder holder = new ProductQuoteHolder();
        holder.nameView = nameView;
        holder.changePriceView = changePrice;
        holder.changePercentView = changePricePercent;
        holder.lastPriceView = priceLast;
        holder.dividerView = dividerView;

        contentLayout.addView(priceChangeLayout);
        itemLayout.addView(contentLayout);
        itemLayout.addView(lineView);

        bindView(holder, position, viewGroup);
        return itemLayout;
    }//end of getView

    /**
     * Holds references to the cell's views for bindView. It is not kept as a tag, because each
     * cell is built fresh.
     */
    private class ProductQuoteHolder {

        TextView nameView;
        TextView changePriceView;
        TextView changePercentView;
        TextView lastPriceView;
        View dividerView;
    }
}
