/*
 * Expandable product list: each GroupProduct is a group whose title is the header and whose
 * ProductListItems are the children. Children are drawn with ProductListAdapter.bindProduct. A
 * child without a quotation starts ProductListAdapter.loadQuotation, whose callback redraws the
 * cell only if the cell still shows that item. updateQuotation lets a caller re-fetch one item and
 * redraw it by flat list position.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.GroupProduct;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import java.util.List;

/**
 * 按分组显示的品种列表：组头为分组标题，子项为品种和它的行情
 */
public class ProductListAdapter2 extends BaseExpandableListAdapter {

    private final Context context;
    private List<GroupProduct> groupProducts;

    public ProductListAdapter2(Context context, List<GroupProduct> groupProducts) {
        this.context = context;
        this.groupProducts = groupProducts;
    }

    /**
     * Stores the given list by reference and redraws.
     */
    public void setGroupProducts(List<GroupProduct> groupProducts) {
        this.groupProducts = groupProducts;
        notifyDataSetChanged();
    }

    public ProductListItem getProductListItem(int groupPosition, int childPosition) {
        return groupProducts.get(groupPosition).getProductListItems().get(childPosition);
    }

    /**
     * 重新请求这一品种的行情，画到列表第 position 行（不在屏幕上时只存下行情）
     */
    public void updateQuotation(final int position, final ProductListItem item, final ExpandableListView listView) {
        ProductListAdapter.loadQuotation(item, new Runnable() {
            @Override
            public void run() {
                // position is a flat ExpandableListView position that counts group headers. A row
                // off screen gives null, so the quote is only stored.
                View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
                // A view without tv_last_price is not treated as a product row, so bindProduct is
                // not run on it.
                if (child != null && child.findViewById(R.id.tv_last_price) != null) {
                    ProductListAdapter.bindProduct(child, item);
                }
            }
        });
    }

    @Override
    public int getGroupCount() {
        return groupProducts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ProductListItem> items = groupProducts.get(groupPosition).getProductListItems();
        // A group with a null item list counts as having no children.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupProducts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getProductListItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The inflated root is cast to TextView, so item_product_group must be a bare TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_group, parent, false);
        }
        ((TextView) convertView).setText(groupProducts.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        }
        ProductListItem item = getProductListItem(groupPosition, childPosition);
        ProductListAdapter.bindProduct(convertView, item);
        if (item.getQuotation() == null) {
            final View cell = convertView;
            final ProductListItem loading = item;
            ProductListAdapter.loadQuotation(item, new Runnable() {
                @Override
                public void run() {
                    // The view may have been recycled for another item before the quote arrives.
                    // Comparing the tag with the requested item keeps a stale quote off it.
                    if (cell.getTag() == loading) {
                        ProductListAdapter.bindProduct(cell, loading);
                    }
                }
            });
        }
        // Tagging the view with the item is what the reuse check in the callback compares against.
        convertView.setTag(item);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
