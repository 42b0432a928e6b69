/*
 * Market status code plus a description, with helper checks on the code.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 市场状态
 */
public class MarketInfo {
    private int marketStatus;       // 0 休市
    private String marketDesc;      // 状态说明

    public MarketInfo() {
    }

    public MarketInfo(int marketStatus, String marketDesc) {
        this.marketStatus = marketStatus;
        this.marketDesc = marketDesc;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getMarketStatus() {
        return marketStatus;
    }

    public String getMarketDesc() {
        return marketDesc;
    }

    /**
     * 交易中(1)，可以买卖；2 为可卖不可买
     */
    public boolean allowSell() {
        // Only status 1 returns true; any other code, 0 and 2 included, returns false.
        return marketStatus == 1;
    }

    /**
     * 休市，不能交易
     */
    public boolean isInvalid() {
        return marketStatus == 0;
    }
}
