/*
 * Describes one completed trade: date, contract number, item code, buy/sell flag, price, quantity
 * and realized profit or loss. Implementing HeaderItem lets CommodityOrdersFragment group these
 * rows under their trade date, and isBuy turns the flag into a boolean.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import com.talrivex.magnifier.fragment.commodity.CommodityOrdersFragment;

public class BargainOrder implements CommodityOrdersFragment.HeaderItem {
    private String date;//成交日期；

    private String contNo;//合同编号；

    private String wareId;//物品代码；

    private String buyOrSal;//B/S(买入/卖出)；

    private double conPrice;//合约成交价格；

    private double contQty;//合约成交数量；

    private double tmpMoney;//实际盈亏；

    private String bargainTime;//成交时间；

    private int contNum;

    public String getBargainTime() {
        return bargainTime;
    }

    public String getBuyOrSal() {
        return buyOrSal;
    }

    public double getConPrice() {
        return conPrice;
    }

    public String getContNo() {
        return contNo;
    }

    public int getContNum() {
        return contNum;
    }

    public double getContQty() {
        return contQty;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String getHeader() {
        // The raw date string is the header, so rows share a group only when their date strings
        // are exactly equal.
        return getDate();
    }

    public double getTmpMoney() {
        return tmpMoney;
    }

    public String getWareId() {
        return wareId;
    }

    public boolean isBuy() {
        // A null flag counts as a sell; "b" and "B" both count as a buy.
        return this.buyOrSal != null ? buyOrSal.equalsIgnoreCase("B") : false;
    }
}
