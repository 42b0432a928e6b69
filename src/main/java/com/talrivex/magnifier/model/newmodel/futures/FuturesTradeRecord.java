/*
 * Read-only, Serializable record of a closed futures order: the order id, fund and direction
 * codes, lot count, prices, dates, margin, fee, profit or loss, exchange rate and close method.
 */
package com.talrivex.magnifier.model.newmodel.futures;

import java.io.Serializable;

/**
 * 期货交易记录（已平仓订单）
 */
public class FuturesTradeRecord implements Serializable {
    private String displayId;           // 订单号
    /**
     * The two codes, lossProfit and rate are primitives and read as 0 when absent, so a missing
     * fundType looks like points and a missing tradeType looks like buy-long.
     */
    private int fundType;               // 0 积分，1 现金
    private int tradeType;              // 0 买多，1 买空
    private Integer count;              // 手数
    private Double buyPrice;
    private Double salePrice;
    private String buyDate;
    private String saleDate;
    private String sysSetSaleDate;      // 合约到期日
    private Double cashFund;            // 保证金
    private Double counterFee;          // 手续费
    private double lossProfit;          // 盈亏
    private double rate;                // 汇率
    /**
     * Kept as the string received; nothing here maps it to display text.
     */
    private String saleOperationResId;  // 平仓方式

    public String getDisplayId() {
        return displayId;
    }

    public int getFundType() {
        return fundType;
    }

    public int getTradeType() {
        return tradeType;
    }

    public Integer getCount() {
        return count;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public String getSysSetSaleDate() {
        return sysSetSaleDate;
    }

    public Double getCashFund() {
        return cashFund;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public double getLossProfit() {
        return lossProfit;
    }

    public double getRate() {
        return rate;
    }

    public String getSaleOperationResId() {
        return saleOperationResId;
    }
}
