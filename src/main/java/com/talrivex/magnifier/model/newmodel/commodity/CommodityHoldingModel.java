/*
 * One open position: latest price, quantity, long/short direction, cost per gram, entry price and
 * item code. The numeric fields are boxed, so any that were never set stay null.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

public class CommodityHoldingModel {

    private Double newPrice;// 最新价
    private Integer account;// 数量
    private String buyOrSal;// 多空方向
    private Double consultCost;// 每克成本
    private Double price;/* 入市价格 */
    private String wareId;// 商品代码

    /**
     * Returns null when no quantity was set, so unboxing it to int without a check throws
     * NullPointerException.
     */
    public Integer getAccount() {
        return account;
    }

    public String getBuyOrSal() {
        return buyOrSal;
    }

    public Double getConsultCost() {
        return consultCost;
    }

    public Double getNewPrice() {
        return newPrice;
    }

    public Double getPrice() {
        return price;
    }

    public String getWareId() {
        return wareId;
    }

    public boolean isBuy() {
        return this.buyOrSal != null ? buyOrSal.equalsIgnoreCase("B") : false;
    }

}
