/*
 * Read-only, Serializable result of a stock sale, holding the order id, stock name, amounts,
 * prices, share count and timestamps as plain values.
 */
package com.talrivex.magnifier.model.gson;

import java.io.Serializable;

/**
 * 股票卖出结果
 */
public class StockResultsaleModel implements Serializable {
    private String orderId;         // 订单ID
    private String stockCom;        // 股票名称
    private Double amt;             // 卖出金额
    private Integer factCount;      // 成交股数
    private Double lossAmt;         // 止损金额
    private Double counterFee;      // 手续费
    /**
     * Unlike the other amounts this is a primitive double, so a missing value reads as 0.0 rather
     * than null, and getLossProfit needs no null check.
     */
    private double lossProfit;      // 盈亏
    private Double buyPrice;        // 买入价
    private Double salePrice;       // 卖出价
    /**
     * Both dates are kept as strings exactly as received; nothing here parses or checks their
     * format.
     */
    private String createDate;      // 下单时间
    private String finishDate;      // 成交时间

    public String getOrderId() {
        return orderId;
    }

    public String getStockCom() {
        return stockCom;
    }

    public Double getAmt() {
        return amt;
    }

    public Integer getFactCount() {
        return factCount;
    }

    public Double getLossAmt() {
        return lossAmt;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public double getLossProfit() {
        return lossProfit;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFinishDate() {
        return finishDate;
    }
}
