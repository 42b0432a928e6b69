/*
 * Read-only futures trading plan: per-lot margin and fee, the stop-loss amount, the selectable
 * stop-profit and lot-count options, an exchange rate and a default flag. defaultProfitsIndex maps
 * the default stop-profit to its position in the option array so that choice can be preselected.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 期货操盘方案
 */
public class GoldStockTrader {
    private Integer id;
    private Integer fundType;       // 0 积分，1 现金
    private Double cashFund;        // 每手保证金
    private Double counterFee;      // 每手手续费
    private double maxLoss;         // 止损金额
    private double[] maxProfits;    // 可选止盈
    private double defaultProfit;   // 默认止盈
    private int[] traderCount;      // 可选手数
    private double rate;            // 汇率
    private boolean isDefault;      // 默认方案

    public Integer getId() {
        return id;
    }

    public Integer getFundType() {
        return fundType;
    }

    public Double getCashFund() {
        return cashFund;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public double getMaxLoss() {
        return maxLoss;
    }

    public double[] getMaxProfits() {
        return maxProfits;
    }

    public double getDefaultProfit() {
        return defaultProfit;
    }

    public int[] getTraderCount() {
        return traderCount;
    }

    public double getRate() {
        return rate;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * 默认止盈在可选止盈中的位置，没有时为 0
     */
    public int defaultProfitsIndex() {
        // Uses exact double equality, so the default must match an option bit for bit. For
        // example, options {100, 200, 300} with default 200 give 1. A default of 250, a null array
        // or an empty array all give 0, the same result as a match in the first position.
        if (maxProfits != null) {
            for (int i = 0; i < maxProfits.length; i++) {
                if (maxProfits[i] == defaultProfit) {
                    return i;
                }
            }
        }
        return 0;
    }
}
