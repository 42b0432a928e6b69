/*
 * Read-only five-level order book: the five best ask prices and volumes and the five best bid
 * prices and volumes, with one field and one getter per level and no array form.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

/**
 * 五档行情：卖一到卖五、买一到买五的价格和数量（/futuresquota/getNewCotsData 的 data）
 */
public class FiveLevelQuota {
    /**
     * Level 1 is the best quote on each side, so askPrice1 is the lowest offer and bidPrice1 the
     * highest bid. Prices are doubles and volumes longs, both primitives, so a level missing from
     * the data reads as 0 rather than null, and a zero price cannot be told apart from an absent
     * level.
     */
    private double askPrice1;
    private long askVolume1;
    private double askPrice2;
    private long askVolume2;
    private double askPrice3;
    private long askVolume3;
    private double askPrice4;
    private long askVolume4;
    private double askPrice5;
    private long askVolume5;
    /**
     * The bid fields mirror the ask fields level for level, with the same zero-when-absent
     * behaviour.
     */
    private double bidPrice1;
    private long bidVolume1;
    private double bidPrice2;
    private long bidVolume2;
    private double bidPrice3;
    private long bidVolume3;
    private double bidPrice4;
    private long bidVolume4;
    private double bidPrice5;
    private long bidVolume5;

    public double getAskPrice1() {
        return askPrice1;
    }

    public long getAskVolume1() {
        return askVolume1;
    }

    public double getAskPrice2() {
        return askPrice2;
    }

    public long getAskVolume2() {
        return askVolume2;
    }

    public double getAskPrice3() {
        return askPrice3;
    }

    public long getAskVolume3() {
        return askVolume3;
    }

    public double getAskPrice4() {
        return askPrice4;
    }

    public long getAskVolume4() {
        return askVolume4;
    }

    public double getAskPrice5() {
        return askPrice5;
    }

    public long getAskVolume5() {
        return askVolume5;
    }

    public double getBidPrice1() {
        return bidPrice1;
    }

    public long getBidVolume1() {
        return bidVolume1;
    }

    public double getBidPrice2() {
        return bidPrice2;
    }

    public long getBidVolume2() {
        return bidVolume2;
    }

    public double getBidPrice3() {
        return bidPrice3;
    }

    public long getBidVolume3() {
        return bidVolume3;
    }

    public double getBidPrice4() {
        return bidPrice4;
    }

    public long getBidVolume4() {
        return bidVolume4;
    }

    public double getBidPrice5() {
        return bidPrice5;
    }

    public long getBidVolume5() {
        return bidVolume5;
    }
}
