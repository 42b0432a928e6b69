/*
 * Exposes five string values, appId, payId, playId, goodsName and amount, through getters only. No
 * setter or constructor assigns them, so on a freshly constructed instance every getter returns
 * null.
 */
package com.talrivex.magnifier.model.gson.coin;

public class PrepareInfoJBYModel {


    private String appId;
    private String payId;
    private String playId;
    private String goodsName;
    private String amount;

    public String getAmount() {
        return amount;
    }


    public String getAppId() {
        return appId;
    }


    public String getGoodsName() {
        return goodsName;
    }


    public String getPayId() {
        return payId;
    }


    public String getPlayId() {
        return playId;
    }


    /**
     * Lists all five fields in declaration order; a null field prints as the text null.
     */
    @Override
    public String toString() {
        return "PrepareInfoJBYModel{" +
                "appId='" + appId + '\'' +
                ", payId='" + payId + '\'' +
                ", playId='" + playId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", amount='" + amount + '\'' +
                '}';
    }
}
