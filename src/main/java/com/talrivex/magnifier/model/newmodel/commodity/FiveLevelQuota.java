package com.talrivex.magnifier.model.newmodel.commodity;

/**
 * 五档行情：买一到买五、卖一到卖五的价格和数量
 */
public class FiveLevelQuota {
    private double[] askPrices;
    private long[] askVolumes;
    private double[] bidPrices;
    private long[] bidVolumes;

    public double[] getAskPrices() {
        return askPrices;
    }

    public long[] getAskVolumes() {
        return askVolumes;
    }

    public double[] getBidPrices() {
        return bidPrices;
    }

    public long[] getBidVolumes() {
        return bidVolumes;
    }
}
