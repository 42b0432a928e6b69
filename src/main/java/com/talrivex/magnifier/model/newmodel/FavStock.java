package com.talrivex.magnifier.model.newmodel;

/**
 * 自选股
 */
public class FavStock {
    private Integer favId;
    private String stockCode;

    public Integer getFavId() {
        return favId;
    }

    public String getStockCode() {
        return stockCode;
    }
}
