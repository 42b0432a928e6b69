/*
 * Read-only leaderboard entry of a nickname and its profit; profit is a Double and may be null.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 盈利排行
 */
public class ProfitStatistics {
    private String nickName;
    private Double profit;

    public String getNickName() {
        return nickName;
    }

    public Double getProfit() {
        return profit;
    }
}
