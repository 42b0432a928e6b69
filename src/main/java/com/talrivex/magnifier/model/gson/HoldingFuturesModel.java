/*
 * Holds a user's futures orders split into cash and score lists, together with the cash and score
 * amounts as strings.
 */
package com.talrivex.magnifier.model.gson;

import java.util.ArrayList;

/**
 * 用户持仓记录
 */
public class HoldingFuturesModel{

    private ArrayList<FuturesModel> cashOrderList;

    private ArrayList<FuturesModel> scoreOrderList;

    private String cashAmount;

    private String scoreAmount;

    /**
     * Returns the list itself, so a caller that modifies it changes this model.
     */
    public ArrayList<FuturesModel> getFuturesCashOrderList(){
        return cashOrderList;
    }

    public ArrayList<FuturesModel> getFuturesScoreOrderList(){
        return scoreOrderList;
    }

    /**
     * The getter names differ from the fields: getUsedAmt returns cashAmount and getScore returns
     * scoreAmount.
     */
    public String getUsedAmt(){
        return cashAmount;
    }

    public String getScore(){
        return scoreAmount;
    }
}
