/*
 * Builds the parameter map for a commodity order request. A caller creates it with a session
 * token, and optionally the trader, side, item, price and quantity, adjusts fields through the
 * setters, then calls makeMap to get what is sent. Price fields at zero or below are left out of
 * the map, so a request carries only the prices that were actually set.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import java.util.HashMap;
import java.util.Map;

public class CommodityPayData {
    private String token;// 会话令牌；
    private String traderId;// 资金账号；
    private String buyOrSal;// 买入/卖出；
    private String wareId;// 合约代码；
    private double price;// 委托价格；
    private double upPrice;// 止盈价；
    private double downPrice;// 止损价；
    private int num;
    private String ipAddress;// ip地址；

    /**
     * Leaves every other field at its default, so price, upPrice and downPrice start at 0 and
     * makeMap omits them until they are set.
     */
    public CommodityPayData(String cainiuToken) {
        token = cainiuToken;
    }

    public CommodityPayData(String cainiuToken, String traderId, String buyOrSal, String wareId, double doublePrice, int num) {
        token = cainiuToken;
        this.traderId = traderId;
        this.buyOrSal = buyOrSal;
        this.wareId = wareId;
        price = doublePrice;
        this.num = num;
    }

    public double getDownPrice() {
        return downPrice;
    }

    public double getPrice() {
        return price;
    }

    public double getTradeCount() {
        // Widens the int quantity to double; for example 3 becomes 3.0.
        return num;
    }

    public double getUpPrice() {
        return upPrice;
    }

    public Map<String, Object> makeMap() {
        // A new HashMap is built on each call, so changing this object later does not alter a map
        // already returned.
        Map<String, Object> mapCode = new HashMap<>();
        mapCode.put("token", token);
        mapCode.put("traderId", traderId);
        mapCode.put("wareId", wareId);
        // Side goes with price: with price 0 neither price nor buyOrSal is sent, even if buyOrSal
        // was set.
        if (price > 0)
        {
            mapCode.put("price", price);
            mapCode.put("buyOrSal", buyOrSal);
        }
        // Quantity is always sent, even when it is 0.
        mapCode.put("num", num);
        // Take-profit and stop-loss must both be positive to be sent; for example upPrice 5 with
        // downPrice 0 sends neither.
        if (upPrice > 0 && downPrice > 0) {
            mapCode.put("upPrice", upPrice);
            mapCode.put("downPrice", downPrice);
        }
        return mapCode;
    }

    public void setBuyOrSal(String buyOrSal) {
        this.buyOrSal = buyOrSal;
    }

    public void setDownPrice(double downPrice) {
        this.downPrice = downPrice;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTraderId(String traderId) {
        this.traderId = traderId;
    }

    public void setUpPrice(double upPrice) {
        this.upPrice = upPrice;
    }

    public void setWareId(String wareId) {
        this.wareId = wareId;
    }

    @Override
    public String toString() {
        return "CommodityPayData{" + "token='" + this.token + '\'' +
                ", traderId='" + this.traderId + '\'' + ", buyOrSal='" +
                this.buyOrSal +
                '\'' + ", wareId='" + this.wareId + '\'' + ", price='" +
                this.price +
                '\'' + ", upPrice='" + this.upPrice + '\'' + ", downPrice='" +
                this.downPrice +
                '\'' + ", num='" + this.num + '\'' + ", ipAddress='" +
                this.ipAddress + '\'' +
                '}';
    }

}
