/*
 * Wraps each product of a list with its quotation and two position order counts: one from futures
 * positions and one from commodity positions, matched by instrument code and contract month. The
 * static helpers work on a flat list or on the lists held in GroupProduct groups. They either
 * rebuild items from products and fill both counts, refresh one kind of count on existing items,
 * or clear counts. getOrderCount prefers the futures count and falls back to the commodity count.
 */
package com.talrivex.magnifier.model.newmodel.local;

import com.talrivex.magnifier.model.gson.ProductQuotationList;
import com.talrivex.magnifier.model.newmodel.GroupProduct;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表的一行：合约、行情和持仓单数。
 * 持仓单数分期货持仓和现货持仓两份，期货持仓优先。
 */
public class ProductListItem {
    private Product product;
    private ProductQuotationList.DataBean quotation;
    /**
     * Futures position count, set only by the static update and remove methods.
     */
    private PositionOrderCount positionCount;
    /**
     * Commodity position count, read by getOrderCount only when positionCount is null.
     */
    private PositionOrderCount commodityCount;

    public ProductListItem(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    public ProductQuotationList.DataBean getQuotation() {
        return quotation;
    }

    public void setQuotation(ProductQuotationList.DataBean quotation) {
        this.quotation = quotation;
    }

    public PositionOrderCount getOrderCount() {
        // Example: a null futures count and a present commodity count return the commodity count;
        // when both are null the result is null.
        return positionCount != null ? positionCount : commodityCount;
    }

    /**
     * 按合约代码和合约月份找到对应的持仓单数，没有时为 null
     */
    private static PositionOrderCount findCount(Product product, List<PositionOrderCount> counts) {
        // A null counts list yields null. Codes are compared case-insensitively, so "cl" matches
        // "CL". The product's instrument code must be non-null, because equalsIgnoreCase is called
        // on it.
        if (counts != null) {
            for (PositionOrderCount count : counts) {
                if (count == null || !product.getInstrumentCode().equalsIgnoreCase(count.getInstrumentCode())) {
                    continue;
                }
                String month = count.getLastTradeDateOrContractMonth();
                // A null month on either side acts as a wildcard, so a count with no month matches
                // every month of the same code. The first match in list order wins, and any later
                // duplicates are ignored.
                if (month == null || product.getLastTradeDateOrContractMonth() == null
                        || month.equals(product.getLastTradeDateOrContractMonth())) {
                    return count;
                }
            }
        }
        return null;
    }

    /**
     * Null products give an empty list, never null, so callers can always iterate the result.
     */
    private static List<ProductListItem> buildItems(List<Product> products) {
        List<ProductListItem> items = new ArrayList<>();
        if (products != null) {
            for (Product product : products) {
                items.add(new ProductListItem(product));
            }
        }
        return items;
    }

    // ---- 单个列表 ----

    public static void updateProductList(List<ProductListItem> items, List<PositionOrderCount> positionCounts) {
        // Refreshes only the futures counts on existing items and leaves commodity counts as they
        // were; a null positionCounts clears every futures count.
        for (ProductListItem item : items) {
            item.positionCount = findCount(item.product, positionCounts);
        }
    }

    /**
     * 用 products 重建列表，再合并期货和现货持仓单数
     */
    public static void updateProductList(List<ProductListItem> items, List<Product> products,
                                         List<PositionOrderCount> positionCounts,
                                         List<PositionOrderCount> commodityCounts) {
        // Clearing and refilling in place keeps the caller's list reference valid. The old items
        // and their quotations are dropped, so quotations must be set again afterwards.
        items.clear();
        items.addAll(buildItems(products));
        for (ProductListItem item : items) {
            item.positionCount = findCount(item.product, positionCounts);
            item.commodityCount = findCount(item.product, commodityCounts);
        }
    }

    /**
     * Clears both kinds of count but keeps the items and their quotations.
     */
    public static void removePositionCounts(List<ProductListItem> items) {
        for (ProductListItem item : items) {
            item.positionCount = null;
            item.commodityCount = null;
        }
    }

    // ---- 分组列表 ----

    public static void updateGroupProductList(List<GroupProduct> groups, List<PositionOrderCount> positionCounts) {
        // Defaults to the futures kind of count.
        updateGroupProductList(groups, positionCounts, false);
    }

    /**
     * commodity 为 true 时合并现货持仓单数，否则合并期货持仓单数
     */
    public static void updateGroupProductList(List<GroupProduct> groups, List<PositionOrderCount> counts,
                                              boolean commodity) {
        for (GroupProduct group : groups) {
            // Items are built only for groups that have none yet. Existing items are reused, so
            // their quotations and the other kind of count survive.
            if (group.getProductListItems() == null) {
                group.setProductListItems(buildItems(group.getContractList()));
            }
            for (ProductListItem item : group.getProductListItems()) {
                // Example: with commodity true only commodityCount changes, so an item that
                // already has a futures count still returns that futures count from getOrderCount.
                if (commodity) {
                    item.commodityCount = findCount(item.product, counts);
                } else {
                    item.positionCount = findCount(item.product, counts);
                }
            }
        }
    }

    /**
     * 用各组的合约重建组内列表，再合并期货和现货持仓单数
     */
    public static void updateGroupProductList(List<GroupProduct> groups, List<PositionOrderCount> positionCounts,
                                              List<PositionOrderCount> commodityCounts) {
        for (GroupProduct group : groups) {
            // Unlike the three-argument overload, this gives each group a fresh list, which
            // discards the previous items and their quotations.
            List<ProductListItem> items = new ArrayList<>();
            updateProductList(items, group.getContractList(), positionCounts, commodityCounts);
            group.setProductListItems(items);
        }
    }

    public static void removeGroupPositionCounts(List<GroupProduct> groups) {
        // A null group list is ignored here, while the update methods iterate groups directly and
        // need a non-null list.
        if (groups != null) {
            for (GroupProduct group : groups) {
                if (group.getProductListItems() != null) {
                    removePositionCounts(group.getProductListItems());
                }
            }
        }
    }

    /**
     * Clears only commodity counts and leaves futures counts unchanged.
     */
    public static void removeGroupCommodityCounts(List<GroupProduct> groups) {
        if (groups != null) {
            for (GroupProduct group : groups) {
                if (group.getProductListItems() != null) {
                    for (ProductListItem item : group.getProductListItems()) {
                        item.commodityCount = null;
                    }
                }
            }
        }
    }
}
