/*
 * A process-wide singleton that holds a flat list of product rows built from groups. Reads and
 * writes are synchronized on the instance, and a reload swaps in a whole new list.
 */
package com.miberio.magnifier.utils;

import com.talrivex.magnifier.model.newmodel.GroupProduct;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近一次加载的产品列表（各分组合在一起），供其他页面按产品查找行情
 */
public class ProductListHolder {

    private static final ProductListHolder INSTANCE = new ProductListHolder();

    private List<ProductListItem> items = new ArrayList<>();

    private ProductListHolder() {
    }

    public static ProductListHolder getInstance() {
        return INSTANCE;
    }

    /**
     * 用各分组的产品重建列表；分组还没有组装好的行时按其合约建行
     */
    public synchronized void loadFromGroups(List<GroupProduct> groups) {
        List<ProductListItem> all = new ArrayList<>();
        // Null groups leave an empty list.
        if (groups != null) {
            for (GroupProduct group : groups) {
                // Rows a group has already built take precedence; otherwise one row is made per
                // contract. A group with neither adds nothing.
                if (group.getProductListItems() != null) {
                    all.addAll(group.getProductListItems());
                } else if (group.getContractList() != null) {
                    for (Product product : group.getContractList()) {
                        all.add(new ProductListItem(product));
                    }
                }
            }
        }
        // The reference is replaced, not changed in place, so a list obtained earlier from
        // getItems keeps its old contents.
        items = all;
    }

    public synchronized List<ProductListItem> getItems() {
        // The internal list itself is returned, not a copy.
        return items;
    }
}
