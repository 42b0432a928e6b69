/*
 * Describes one open futures order and computes its floating profit or loss. Orders sort by id
 * through compareTo, and the nested SaleOrderId collects order ids with a fund type for a close
 * request. Only status has a setter.
 */
package com.talrivex.magnifier.model.gson;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 期货持仓订单
 */
public class FuturesModel implements Serializable, Comparable<FuturesModel> {
    private int id;                 // 订单ID
    private int fundType;           // 0 积分，1 现金
    private int tradeType;          // 0 买多，1 买空
    private int status;             // 订单状态
    private Integer count;          // 手数
    private Double buyPrice;        // 买入价
    private String buyDateTime;     // 买入时间
    private double stopLoss;        // 止损金额
    private double stopProfit;      // 止盈金额

    public int getId() {
        return id;
    }

    public int getFundType() {
        return fundType;
    }

    public int getTradeType() {
        return tradeType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getCount() {
        return count;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public String getBuyDateTime() {
        return buyDateTime;
    }

    public double getStopLoss() {
        return stopLoss;
    }

    public double getStopProfit() {
        return stopProfit;
    }

    /**
     * 按订单ID排序，ID 越大下单越晚
     */
    @Override
    public int compareTo(FuturesModel another) {
        // Integer.compare keeps the order right even for ids far apart, where subtracting them
        // could overflow.
        return Integer.compare(id, another.id);
    }

    /**
     * 按平仓价计算浮动盈亏：买多以 longPrice 平仓，买空以 shortPrice 平仓，
     * 乘以手数和每点价值。没有买入价或手数时返回 null。
     */
    public BigDecimal getGoldEarnings(Double longPrice, Double shortPrice, BigDecimal multiple) {
        // The closing price for the order's side must not be null: String.valueOf turns a null
        // Double into "null", and the BigDecimal constructor then throws NumberFormatException.
        if (buyPrice == null || count == null || multiple == null) {
            return null;
        }
        BigDecimal diff;
        // tradeType 0 counts as long and any other value as short. Example: long, buyPrice 100.5,
        // longPrice 101.0, count 2, multiple 10 gives 0.5 × 2 × 10 = 10.0; going through
        // String.valueOf keeps 100.5 exact instead of its binary double expansion.
        if (tradeType == 0) {
            diff = new BigDecimal(String.valueOf(longPrice)).subtract(new BigDecimal(String.valueOf(buyPrice)));
        } else {
            diff = new BigDecimal(String.valueOf(buyPrice)).subtract(new BigDecimal(String.valueOf(shortPrice)));
        }
        return diff.multiply(new BigDecimal(count)).multiply(multiple);
    }

    /**
     * 平仓请求体：资金类型和订单ID
     */
    public static class SaleOrderId implements Serializable {
        private String fundType;
        private List<String> orderIds = new ArrayList<>();

        public SaleOrderId(String fundType) {
            this.fundType = fundType;
        }

        public void addOrderId(String orderId) {
            orderIds.add(orderId);
        }
    }
}
