/*
 * Shows products two per row in a ListView. groupRows splits the flat item list into pairs held in
 * rows, and getView builds one horizontal row per pair and fills each cell with bindProduct. A
 * cell whose item has no quotation triggers refreshItem, which fetches the quote list through
 * loadQuotation and redraws just that cell. bindProduct and loadQuotation are static and
 * package-visible so ProductListAdapter2 reuses them, and cell clicks go to the optional
 * ItemClickListener.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.miberio.magnifier.utils.FinancialUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 品种列表：每行两个品种，getItem 返回一行的品种。行情为空的品种在显示时请求一次行情
 */
public class ProductListAdapter extends BaseAdapter {

    private static final int ITEMS_PER_ROW = 2;

    private final Context context;
    /**
     * Each inner list is one row of up to ITEMS_PER_ROW items; getCount and getItem work on rows,
     * not on single products.
     */
    private final List<List<ProductListItem>> rows = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public ProductListAdapter(Context context) {
        this.context = context;
    }

    public ProductListAdapter(List<ProductListItem> items, Context context) {
        this.context = context;
        groupRows(items);
    }

    public interface ItemClickListener {
        void onItemClick(ProductListItem item);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateData(List<ProductListItem> items) {
        groupRows(items);
        notifyDataSetChanged();
    }

    /**
     * Example: five items give rows [0,1], [2,3] and [4]. Each subList view is copied, so the rows
     * no longer depend on the caller's list. An empty list leaves no rows.
     */
    private void groupRows(List<ProductListItem> items) {
        rows.clear();
        for (int i = 0; i < items.size(); i += ITEMS_PER_ROW) {
            rows.add(new ArrayList<>(items.subList(i, Math.min(i + ITEMS_PER_ROW, items.size()))));
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: a new row and new cells are inflated on every call, so each
        // bind starts from fresh views.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int indexInRow = 0;
        for (final ProductListItem item : rows.get(position)) {
            View cell = LayoutInflater.from(context).inflate(R.layout.item_product, row, false);
            // Width 0 with weight 1 gives every cell an equal share, so a single-item last row
            // fills the whole width.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bindProduct(cell, item);
            // Only a ListView parent can be located later by refreshItem. The request is sent
            // again on each bind while the item still has no quotation.
            if (item.getQuotation() == null && parent instanceof ListView) {
                refreshItem(position, item, (ListView) parent, indexInRow);
            }
            // indexInRow is the cell's child index inside the row, which refreshItem uses to find
            // this cell again.
            indexInRow++;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
        }
        return row;
    }

    /**
     * 重新请求某一品种的行情，画到列表中它所在的格子（行不在屏幕上时只存下行情）
     */
    public void refreshItem(final int rowIndex, final ProductListItem item, final ListView listView, final int indexInRow) {
        loadQuotation(item, new Runnable() {
            @Override
            public void run() {
                // Converts the adapter row to an on-screen child index: adapter position plus
                // header count gives the list position, minus the first visible one. Example: row
                // 5, one header and first visible position 3 give child 3.
                int childIndex = rowIndex + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
                View row = listView.getChildAt(childIndex);
                // A row scrolled off screen gives null and fails the instanceof check, so the
                // quote is only stored and is drawn on the next getView.
                if (row instanceof ViewGroup && indexInRow < ((ViewGroup) row).getChildCount()) {
                    bindProduct(((ViewGroup) row).getChildAt(indexInRow), item);
                }
            }
        });
    }

    /**
     * 品名、代码、持仓红点，以及存下的行情；没有行情时显示 "--"
     */
    static void bindProduct(View cell, ProductListItem item) {
        Context context = cell.getContext();
        Product product = item.getProduct();
        ((TextView) cell.findViewById(R.id.tv_product_name)).setText(product.getCommodityName());
        ((TextView) cell.findViewById(R.id.tv_product_code)).setText(product.getInstrumentID());
        PositionOrderCount orderCount = item.getOrderCount();
        cell.findViewById(R.id.v_position_dot).setVisibility(
                orderCount != null && orderCount.hasCashOrders() ? View.VISIBLE : View.INVISIBLE);
        TextView lastPrice = (TextView) cell.findViewById(R.id.tv_last_price);
        TextView changePercent = (TextView) cell.findViewById(R.id.tv_change_price_percent);
        ProductQuotationList.DataBean quotation = item.getQuotation();
        if (quotation == null) {
            lastPrice.setText("--");
            changePercent.setText("--%");
            return;
        }
        int color;
        // Any market status other than 1 shows gray. Otherwise the formatted change percent
        // decides: a leading minus is green and anything else is red.
        if (product.getMarketStatus() != 1) {
            color = R.color.quotation_gray;
        } else if (FinancialUtil.formatPercent(quotation.getPriceChangePercent()).startsWith("-")) {
            color = R.color.quotation_green;
        } else {
            color = R.color.quotation_red;
        }
        lastPrice.setTextColor(context.getResources().getColor(color));
        changePercent.setTextColor(context.getResources().getColor(color));
        lastPrice.setText(FinancialUtil.formatPrice(quotation.getLastPrice(), product.getPriceScale()));
        changePercent.setText(FinancialUtil.formatPercent(quotation.getPriceChangePercent()));
    }

    /**
     * 请求最新行情列表，把这一品种的行情存到 item 上，再回调 onLoaded
     */
    static void loadQuotation(final ProductListItem item, final Runnable onLoaded) {
        new RequestBuilder<ProductQuotationList>()
                .url(ApiConfig.buildUrl("/market/quote/get-last-quote-list"))
                .type(new TypeToken<ProductQuotationList>() {
                }.getType())
                .listener(new Response.Listener<ProductQuotationList>() {
                    @Override
                    public void onResponse(ProductQuotationList response) {
                        // A null response, a code other than 200 or missing data is ignored, so
                        // the item keeps its null quotation and onLoaded never runs.
                        if (response == null || response.getCode() != 200 || response.getData() == null) {
                            return;
                        }
                        // The whole latest-quote list comes back. The item's quote is the entry
                        // whose symbol followed by its contract month equals the product's
                        // instrument ID; for example, symbol X and month Y match ID XY. onLoaded
                        // runs once per matching entry.
                        for (ProductQuotationList.DataBean quotation : response.getData()) {
                            if ((quotation.getSymbol() + quotation.getLastTradeDateOrContractMonth())
                                    .equals(item.getProduct().getInstrumentID())) {
                                item.setQuotation(quotation);
                                onLoaded.run();
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .build()
                .send();
    }
}
