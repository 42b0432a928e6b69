/*
 * Per-contract count of open cash and score orders, keyed by symbol and contract month, with flags
 * for whether either count is positive.
 */
package com.talrivex.magnifier.model.newmodel;

public class PositionOrderCount {

    private String lastTradeDateOrContractMonth;
    private int cash;
    private int score;
    private String symbol;

    public int getCash() {
        return cash;
    }

    public String getInstrumentCode() {
        // Falls back to Product.CODE_CN ("CN") when no symbol is set, the same rule as
        // Product.getInstrumentCode.
        return symbol != null ? symbol : Product.CODE_CN;
    }

    public String getLastTradeDateOrContractMonth() {
        return lastTradeDateOrContractMonth;
    }

    public int getScore() {
        return score;
    }

    public String getSymbol() {
        return symbol;
    }


    public boolean hasCashOrders() {
        // Counts default to 0, so an unset count reports no orders; a negative count also reports
        // none.
        return cash > 0;
    }

    public boolean hasScoreOrders() {
        return score > 0;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public void setLastTradeDateOrContractMonth(String lastTradeDateOrContractMonth) {
        this.lastTradeDateOrContractMonth = lastTradeDateOrContractMonth;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
