/*
 * Basic reply for an immediate-buy request: the trader id, the buy date as text and the buy price.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 *
 * <p>立购请求服务器返回的基本数据<b/>
 */
public class PayOrderData {
    protected Integer traderId;
    protected String userBuyDate;
    protected Double userBuyPrice;

    public Integer getTraderId() {
        return traderId;
    }

    public String getUserBuyDate() {
        return userBuyDate;
    }

    public Double getUserBuyPrice() {
        return userBuyPrice;
    }

    public void setTraderId(Integer traderId) {
        this.traderId = traderId;
    }

    public void setUserBuyDate(String userBuyDate) {
        this.userBuyDate = userBuyDate;
    }

    /**
     * Takes a primitive double while the getter returns Double, so the price reads null only until
     * this is first called.
     */
    public void setUserBuyPrice(double userBuyPrice) {
        this.userBuyPrice = userBuyPrice;
    }


}
