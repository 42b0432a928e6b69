/*
 * Stock order data built through setters on top of PayOrderData: the stock code, name, market type
 * code, share count and number of holding days.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 股票下单数据
 */
public class StockPayOrderData extends PayOrderData {
    private String stockCode;
    private String stockName;
    private String typeCode;        // 股票归属
    private Integer userBuyCount;   // 买入股数
    private Integer tradeDayCount;  // 持仓天数

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public Integer getUserBuyCount() {
        return userBuyCount;
    }

    /**
     * Takes an int but stores an Integer, so getUserBuyCount returns null only until this is first
     * called.
     */
    public void setUserBuyCount(int userBuyCount) {
        this.userBuyCount = userBuyCount;
    }

    public Integer getTradeDayCount() {
        return tradeDayCount;
    }

    /**
     * Unlike setUserBuyCount, this accepts an Integer, so a null can be stored and returned.
     */
    public void setTradeDayCount(Integer tradeDayCount) {
        this.tradeDayCount = tradeDayCount;
    }
}
