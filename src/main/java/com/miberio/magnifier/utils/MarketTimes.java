/*
 * A process-wide holder for the latest TradeInfo. Every method is synchronized on the single
 * instance, so a value set on one thread is seen by readers on others. Market status is derived
 * from the stored value each time it is asked for.
 */
package com.miberio.magnifier.utils;

import com.talrivex.magnifier.model.gson.TradeInfo;
import com.talrivex.magnifier.model.newmodel.MarketInfo;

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

    /**
     * 由最近的交易时间推出的市场状态：当前时段开市（status 1）为 1，否则为 0（休市）；还没有交易时间时为 null。
     */
    public synchronized MarketInfo getMarketInfo() {
        if (tradeInfo == null || tradeInfo.getData() == null) {
            // This is null until setTradeInfo has been called, or when the stored info has no
            // data.
            return null;
        }
        // Only status 1 counts as open; any other value is reported as closed.
        boolean open = tradeInfo.getData().getStatus() == 1;
        return new MarketInfo(open ? 1 : 0, open ? "交易中" : "休市");
    }
}
