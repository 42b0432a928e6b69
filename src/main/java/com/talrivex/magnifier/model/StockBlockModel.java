/*
 * Holds one industry block row: its code, name and quote figures, the rise, fall and total member
 * counts, and one leading stock's code and name. It is a plain bean with a getter and setter per
 * field and no logic; prices and changes are kept as strings, so any number formatting has to
 * happen before they are set.
 */
package com.talrivex.magnifier.model;

/**
 * 行业板块
 */
public class StockBlockModel {
    private String blockCode;       // 板块代码
    private String blockName;       // 板块名称
    private String price;           // 最新价
    private String change;          // 涨跌额
    private String changePercent;   // 涨跌幅
    /**
     * The three counts are ints that default to 0, so a block whose counts were never set reads
     * the same as one with zero rising, falling or total stocks.
     */
    private int riseCount;          // 上涨个数
    private int fallCount;          // 下跌个数
    private int totalStocks;        // 总股数
    /**
     * Only one leading stock is held, as a separate code and name that stay null until set.
     */
    private String stockCode;       // 领涨股代码
    private String stockName;       // 领涨股名称

    public String getBlockCode() {
        return blockCode;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    public int getRiseCount() {
        return riseCount;
    }

    public void setRiseCount(int riseCount) {
        this.riseCount = riseCount;
    }

    public int getFallCount() {
        return fallCount;
    }

    public void setFallCount(int fallCount) {
        this.fallCount = fallCount;
    }

    public int getTotalStocks() {
        return totalStocks;
    }

    public void setTotalStocks(int totalStocks) {
        this.totalStocks = totalStocks;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }
}
