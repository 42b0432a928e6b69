package com.talrivex.magnifier.model.newmodel;

import java.io.Serializable;

/**
 * 股票交易记录
 */
public class TradeRecord implements Serializable {
    private String displayId;           // 订单号
    private String stockName;
    private Integer factBuyCount;       // 买入股数
    private Integer factSaleCount;      // 卖出股数
    private Double buyPrice;
    private Double salePrice;
    private String buyDate;
    private String saleDate;
    private String sysSetSaleDate;      // 系统平仓日期
    private Double cashFund;            // 保证金
    private Double financyAllocation;   // 配资金额
    private Double counterFee;          // 手续费
    private Double totalInterest;       // 管理费合计
    private Double maxLoss;             // 止损金额
    private Double warnAmt;             // 警戒线
    private Integer multiple;           // 杠杆倍数
    private Double lossProfit;          // 盈亏

    public String getDisplayId() {
        return displayId;
    }

    public String getStockName() {
        return stockName;
    }

    public Integer getFactBuyCount() {
        return factBuyCount;
    }

    public Integer getFactSaleCount() {
        return factSaleCount;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public String getSysSetSaleDate() {
        return sysSetSaleDate;
    }

    public Double getCashFund() {
        return cashFund;
    }

    public Double getFinancyAllocation() {
        return financyAllocation;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public Double getTotalInterest() {
        return totalInterest;
    }

    public Double getMaxLoss() {
        return maxLoss;
    }

    public Double getWarnAmt() {
        return warnAmt;
    }

    public Integer getMultiple() {
        return multiple;
    }

    public Double getLossProfit() {
        return lossProfit;
    }
}
