package com.miberio.magnifier.utils;

import com.talrivex.magnifier.model.gson.TradeInfo;

/**
 * 期货交易时间：最近一次从服务器取到的 TradeInfo，各页面共用。
 */
public class MarketTimes {

    private static final MarketTimes INSTANCE = new MarketTimes();

    private TradeInfo tradeInfo;

    public static MarketTimes getInstance() {
        return INSTANCE;
    }

    public synchronized TradeInfo getTradeInfo() {
        return tradeInfo;
    }

    public synchronized void setTradeInfo(TradeInfo tradeInfo) {
        this.tradeInfo = tradeInfo;
    }
}
