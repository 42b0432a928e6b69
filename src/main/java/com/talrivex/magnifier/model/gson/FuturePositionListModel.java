/*
 * Pairs one futures order with today's cash and score profit-or-loss amounts, exposing all three
 * through getters only.
 */
package com.talrivex.magnifier.model.gson;

/**
 * 持仓数量
 */
public class FuturePositionListModel{

    /**
     * Both amounts stay as strings, and nothing here parses them.
     */
    private String todayCashLossProfit;
    private String todayScoreLossProfit;
    private FuturesModel futuresOrder;

    public FuturesModel getFuturesOrder(){
        return futuresOrder;
    }

    public String getTodayCashLossProfit(){
        return todayCashLossProfit;
    }

    public String getTodayScoreLossProfit(){
        return todayScoreLossProfit;
    }
}
