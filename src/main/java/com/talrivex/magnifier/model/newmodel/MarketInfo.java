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

    public int getMarketStatus() {
        return marketStatus;
    }

    public String getMarketDesc() {
        return marketDesc;
    }

    /**
     * 休市，不能交易
     */
    public boolean isInvalid() {
        return marketStatus == 0;
    }
}
