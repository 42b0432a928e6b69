/*
 * Quote limits and market figures for one commodity, read from upper-case keys such as LIMITUP and
 * LIMITDOWN. The limit prices stay strings and are parsed to double on each call, with -1 when
 * absent.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import com.google.gson.annotations.SerializedName;

public class CommodityInfo {

    @SerializedName("LIMITUP")
    private String upStopPrice;// 涨停价

    @SerializedName("MAXBQTY")
    private int MAXBQTY;

    @SerializedName("MAXSQTY")
    private int MAXSQTY;

    @SerializedName("LIMITDOWN")
    private String downStopPrice;// 跌停价

    public double getDownStopPrice() throws NumberFormatException {
        // A missing value returns -1; a present but non-numeric one such as "N/A" throws
        // NumberFormatException to the caller.
        return downStopPrice != null ? Double
                .valueOf(downStopPrice) : -1;
    }

    public int getMaxBuyQuality() {
        // Taken straight from MAXBQTY, so it is 0 when that key was missing.
        return MAXBQTY;
    }

    public int getMaxSellQuality() {
        return MAXSQTY;
    }

    public double getUpStopPrice() throws NumberFormatException {
        return upStopPrice != null ? Double.valueOf(upStopPrice)
                : -1;
    }

    @Override
    public String toString() {
        // Only the two limit prices are printed.
        return "CommodityInfo{" + "upStopPrice='" + upStopPrice + '\'' +
                ", downStopPrice='" + downStopPrice + '\'' + '}';
    }

    @SerializedName("RAISELOSE")
    private String RAISELOSE;// 涨/跌

    @SerializedName("RAISELOSEF")
    private String RAISELOSEF;// 涨/跌百分比

    @SerializedName("OPENPRICE")
    private String OPENPRICE;// 开盘价

    @SerializedName("LOWPRICE")
    private String LOWPRICE;// 最低价

    @SerializedName("NEWPRICE")
    private String NEWPRICE;// 市价
}
