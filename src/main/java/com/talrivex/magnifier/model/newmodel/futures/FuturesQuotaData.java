/*
 * Read-only, Serializable real-time quote for one futures contract: the last and previous close
 * prices, the best ask and bid with their volumes, and the change and change percent as received.
 */
package com.talrivex.magnifier.model.newmodel.futures;

import java.io.Serializable;

/**
 * 期货实时行情
 */
public class FuturesQuotaData implements Serializable {
    private String instrumentID;        // 合约代码
    /**
     * Every numeric field is a wrapper, so absent values read as null and must be checked before
     * unboxing. The change values are stored as received, not computed from lastPrice and
     * preClosePrice.
     */
    private Double lastPrice;           // 最新价
    private Double preClosePrice;       // 昨收
    private Double askPrice1;           // 卖一价
    private Integer askVolume1;          // 卖一量
    private Double bidPrice1;           // 买一价
    private Integer bidVolume1;          // 买一量
    private Double priceChange;         // 涨跌
    private Double priceChangePercent;  // 涨跌幅

    public String getInstrumentID() {
        return instrumentID;
    }

    public Double getLastPrice() {
        return lastPrice;
    }

    public Double getPreClosePrice() {
        return preClosePrice;
    }

    public Double getAskPrice1() {
        return askPrice1;
    }

    public Integer getAskVolume1() {
        return askVolume1;
    }

    public Double getBidPrice1() {
        return bidPrice1;
    }

    public Integer getBidVolume1() {
        return bidVolume1;
    }

    public Double getPriceChange() {
        return priceChange;
    }

    public Double getPriceChangePercent() {
        return priceChangePercent;
    }
}
