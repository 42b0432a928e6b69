/*
 * Read-only snapshot of a user's available funds, profit, commission, frozen and margin balances
 * and withdrawal totals, exposed through getters and a toString that prints every field.
 */
package com.talrivex.magnifier.model.newmodel.finance;

public class UserFinances {

    /**
     * These are boxed Doubles with no setter or constructor here, so any value the populating code
     * leaves out stays null and its getter returns null; check for null before unboxing.
     */
    private Double curCashFund;// 当前可用资金
    private Double curCashScore;// 当前盈利率
    private Double curDrawAmt;// 当前提取收益
    private Double drawAmt;// 提取收益
    private Double freezeAmt;// 冻结资金
    private Double score;// 佣金
    private Double stockBenefit;// 当前盈利
    private Double storeAmt;// 保证金余额
    private Double usedAmt;// 累计提取金额

    public Double getCurCashFund() {
        return curCashFund;
    }

    public Double getCurCashScore() {
        return curCashScore;
    }

    public Double getCurDrawAmt() {
        return curDrawAmt;
    }

    public Double getDrawAmt() {
        return drawAmt;
    }

    public Double getFreezeAmt() {
        return freezeAmt;
    }

    public Double getScore() {
        return score;
    }

    public Double getStockBenefit() {
        return stockBenefit;
    }

    public Double getStoreAmt() {
        return storeAmt;
    }

    public Double getUsedAmt() {
        return usedAmt;
    }

    @Override
    public String toString() {
        // Prints fields in reverse of declaration order; null values appear as the text null.
        return "UserFinances{" +
                "usedAmt=" + usedAmt +
                ", storeAmt=" + storeAmt +
                ", drawAmt=" + drawAmt +
                ", curDrawAmt=" + curDrawAmt +
                ", stockBenefit=" + stockBenefit +
                ", score=" + score +
                ", freezeAmt=" + freezeAmt +
                ", curCashScore=" + curCashScore +
                ", curCashFund=" + curCashFund +
                '}';
    }
}
