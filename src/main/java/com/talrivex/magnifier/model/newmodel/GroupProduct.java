/*
 * Titled group of contracts that holds both the raw server list and a separately set list of
 * grouped display items.
 */
package com.talrivex.magnifier.model.newmodel;

import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import java.util.List;

public class GroupProduct {
    private String title;
    private List<Product> contractList;//服务器返回数据
    /**
     * Set independently of contractList; nothing in this class derives one list from the other.
     */
    private List<ProductListItem> mProductListItems;//分组后的组装数据

    public List<Product> getContractList() {
        return contractList;
    }

    public List<ProductListItem> getProductListItems() {
        return mProductListItems;
    }

    public String getTitle() {
        return title;
    }

    public void setContractList(List<Product> contractList) {
        this.contractList = contractList;
    }

    public void setProductListItems(List<ProductListItem> productListItems) {
        this.mProductListItems = productListItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
