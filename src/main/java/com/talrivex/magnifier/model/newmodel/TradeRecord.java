/*
 * Stock trade record that can be passed between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor move the same seventeen fields in the same fixed order, and
 * CREATOR is the entry point the platform uses to rebuild an instance from a parcel. Every field
 * is a wrapper or a string, so nulls survive the round trip.
 */
package com.talrivex.magnifier.model.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 股票交易记录
 */
public class TradeRecord implements Parcelable {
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

    /**
     * Leaves every field null; values then arrive only through reflection or the parcel
     * constructor.
     */
    public TradeRecord() {
    }

    /** Reads the fields in the order writeToParcel wrote them. */
    private TradeRecord(Parcel in) {
        // Passing null as the class loader is enough because only strings and boxed numbers are
        // read. Each cast must match the type written at the same position, or a
        // ClassCastException is thrown.
        displayId = (String) in.readValue(null);
        stockName = (String) in.readValue(null);
        factBuyCount = (Integer) in.readValue(null);
        factSaleCount = (Integer) in.readValue(null);
        buyPrice = (Double) in.readValue(null);
        salePrice = (Double) in.readValue(null);
        buyDate = (String) in.readValue(null);
        saleDate = (String) in.readValue(null);
        sysSetSaleDate = (String) in.readValue(null);
        cashFund = (Double) in.readValue(null);
        financyAllocation = (Double) in.readValue(null);
        counterFee = (Double) in.readValue(null);
        totalInterest = (Double) in.readValue(null);
        maxLoss = (Double) in.readValue(null);
        warnAmt = (Double) in.readValue(null);
        multiple = (Integer) in.readValue(null);
        lossProfit = (Double) in.readValue(null);
    }

    /**
     * Used by the platform to recreate records from a parcel; newArray lets it allocate typed
     * arrays of records.
     */
    public static final Creator<TradeRecord> CREATOR = new Creator<TradeRecord>() {
        @Override
        public TradeRecord createFromParcel(Parcel in) {
            return new TradeRecord(in);
        }

        @Override
        public TradeRecord[] newArray(int size) {
            return new TradeRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 states that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each entry with its type and accepts null, so a missing field comes back
        // as null rather than 0. A new field must be added at the same position here and in the
        // parcel constructor; otherwise every later field shifts and is cast to the wrong type.
        dest.writeValue(displayId);
        dest.writeValue(stockName);
        dest.writeValue(factBuyCount);
        dest.writeValue(factSaleCount);
        dest.writeValue(buyPrice);
        dest.writeValue(salePrice);
        dest.writeValue(buyDate);
        dest.writeValue(saleDate);
        dest.writeValue(sysSetSaleDate);
        dest.writeValue(cashFund);
        dest.writeValue(financyAllocation);
        dest.writeValue(counterFee);
        dest.writeValue(totalInterest);
        dest.writeValue(maxLoss);
        dest.writeValue(warnAmt);
        dest.writeValue(multiple);
        dest.writeValue(lossProfit);
    }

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
