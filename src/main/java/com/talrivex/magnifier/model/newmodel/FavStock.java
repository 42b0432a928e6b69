/*
 * Read-only watchlist entry pairing a favourite-record id with the stock's code, name and code
 * type; every field is a wrapper or a string, so any of them may be null.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 自选股
 */
public class FavStock {
    private Integer favId;
    private String stockCode;
    private String stockName;
    private String stockCodeType;

    public Integer getFavId() {
        return favId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getStockCodeType() {
        return stockCodeType;
    }
}
