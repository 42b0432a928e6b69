/*
 * Describes an expert user: nickname, signature, head picture, uuid, held stock orders, buy date
 * and stock name. Only nickName and stockName have setters, and the rest are read through getters.
 */
package com.talrivex.magnifier.model.gson;

import com.talrivex.magnifier.entity.HoldingStock;

import java.util.ArrayList;

/**
 * 高手简介
 */

public class HotEarningModel{

    private String nickName;
    private String personalSign;
    private String headPic;
    /**
     * Has no initializer, so it is null unless filled from outside, and getOrderList returns this
     * same list.
     */
    private ArrayList<HoldingStock> orderList;
    private String uuId;

    public String getBuyDate(){
        return buyDate;
    }

    private String buyDate;

    public String getHeadPic(){
        return headPic;
    }

    public String getNickName(){
        return nickName;
    }

    public ArrayList<HoldingStock> getOrderList(){
        return orderList;
    }

    public String getPersonalSign(){
        return personalSign;
    }

    public String getStockName(){
        return stockName;
    }

    /**
     * The getter is spelled getUuid while the field is uuId.
     */
    public String getUuid(){
        return uuId;
    }

    private String stockName;

    public void setNickName(String nickName){
        this.nickName = nickName;
    }

    public void setStockName(String stockName){
        this.stockName = stockName;
    }
}
