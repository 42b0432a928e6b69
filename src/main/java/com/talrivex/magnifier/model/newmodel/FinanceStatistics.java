/*
 * Read-only holder for the user's cumulative profit, kept as BigDecimal to avoid binary rounding.
 */
package com.talrivex.magnifier.model.newmodel;

import java.math.BigDecimal;

/**
 * 用户累计盈亏
 */
public class FinanceStatistics {
    private BigDecimal profit;

    public BigDecimal getProfit() {
        return profit;
    }
}
