/*
 * Carries one buy order's details between Android components as a Parcelable; the fields have
 * getters but no setters. Instances are rebuilt through CREATOR, which calls the protected Parcel
 * constructor, and that constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.talrivex.magnifier.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 买入订单详情
 */
public class BuyOrderDetailModel implements Parcelable {
    private String orderId;     // 订单ID
    private String stockCom;    // 股票名称
    private Double amt;         // 买入金额
    private Integer quantity;   // 买入数量
    private Double lossAmt;     // 止损金额
    private Double counterFee;  // 手续费
    private String createDate;  // 下单时间
    private String saleType;    // 卖出方式
    private Double buyPrice;    // 买入均价
    private Double lossProfit;  // 盈亏比例

    public BuyOrderDetailModel() {
    }

    /**
     * Strings come back through readString and the boxed numbers through readValue with this
     * class's loader, so a null written for amt, quantity or another boxed field reads back as
     * null rather than as zero.
     */
    protected BuyOrderDetailModel(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        orderId = in.readString();
        stockCom = in.readString();
        amt = (Double) in.readValue(loader);
        quantity = (Integer) in.readValue(loader);
        lossAmt = (Double) in.readValue(loader);
        counterFee = (Double) in.readValue(loader);
        createDate = in.readString();
        saleType = in.readString();
        buyPrice = (Double) in.readValue(loader);
        lossProfit = (Double) in.readValue(loader);
    }

    /**
     * A new field has to be written here and read in the Parcel constructor at the same position;
     * a mismatch shifts every later field and mixes up values or fails their casts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(stockCom);
        dest.writeValue(amt);
        dest.writeValue(quantity);
        dest.writeValue(lossAmt);
        dest.writeValue(counterFee);
        dest.writeString(createDate);
        dest.writeString(saleType);
        dest.writeValue(buyPrice);
        dest.writeValue(lossProfit);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BuyOrderDetailModel> CREATOR = new Creator<BuyOrderDetailModel>() {
        @Override
        public BuyOrderDetailModel createFromParcel(Parcel in) {
            return new BuyOrderDetailModel(in);
        }

        @Override
        public BuyOrderDetailModel[] newArray(int size) {
            return new BuyOrderDetailModel[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }

    public String getStockCom() {
        return stockCom;
    }

    public Double getAmt() {
        return amt;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Double getLossAmt() {
        return lossAmt;
    }

    public Double getCounterFee() {
        return counterFee;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getSaleType() {
        return saleType;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Double getLossProfit() {
        return lossProfit;
    }
}
