/*
 * Read-only stock trading plan with leverage, margin, fee, management interest at both the current
 * and the original price, a stop-loss amount and a warning line.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 股票操盘方案
 */
public class StockTrader {
    private Integer id;
    /**
     * A primitive int, so it reads as 0 when absent, while the numeric fields below are wrappers
     * that read as null.
     */
    private int fundType;           // 现金或积分
    /**
     * Leverage is kept as a string here, whereas TradeRecord keeps its multiple as an Integer.
     */
    private String multiple;        // 杠杆倍数
    private Double cashFund;        // 保证金
    private Double counterFee;      // 手续费
    private Double interest;        // 管理费
    private Double theoryInterest;  // 原价管理费
    private Double maxLoss;         // 止损金额
    private Double warnAmt;         // 警戒线

    public Integer getId() {
        return id;
    }

    public int getFundType() {
        return fundType;
    }

    public String getMultiple() {
        return multiple;
    }

    public Double getCashFund() {
        return cashFund;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public Double getInterest() {
        return interest;
    }

    public Double getTheoryInterest() {
        return theoryInterest;
    }

    public Double getMaxLoss() {
        return maxLoss;
    }

    public Double getWarnAmt() {
        return warnAmt;
    }
}
