/*
 * Holds one order-detail record as plain mutable data: each field has a matching getter and setter
 * that read or assign it directly, with no validation or conversion. All fields use boxed types or
 * String, so anything never set stays null rather than 0. The class implements Parcelable, with
 * describeContents, writeToParcel and a static CREATOR.
 */
package com.talrivex.magnifier.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class PosiOrderDetailModel implements Parcelable {

    /**
     * Boxed Integer rather than int, so a missing id reads back as null; unboxing that null into
     * an int throws NullPointerException.
     */
    private Integer orderdetailId;
    private Integer orderId;
    private Integer userId;
    private String stockCode;
    private String stockName;
    private Integer quantity;
    /**
     * Amounts and prices are Double, so callers comparing or doing arithmetic on them must handle
     * null first.
     */
    private Double operateAmt;
    private Integer buyCount;
    private Double buyPrice;
    private Double marketValue;
    /**
     * Kept as a String, so getIncomeRate returns exactly what was stored, with no parsing,
     * rounding or percent formatting.
     */
    private String incomeRate;
    private Integer buyType;
    private String createDate;
    private Double openPrice;
    private Double curPrice;
    /**
     * Profit values are Strings like incomeRate, unlike the Double price fields, so they are shown
     * or parsed by the caller.
     */
    private String curCashProfit;
    private String curScoreProfit;
    private Double rankScore;
    private String nickName;
    private String stockCodeType;
    private String proType;

    /**
     * Returning 0 declares that the parcelled contents carry no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Android looks up this public static field by the exact name CREATOR when rebuilding the
     * object from a Parcel, so renaming it or making it non-static breaks unparcelling.
     */
    public static final Parcelable.Creator<PosiOrderDetailModel> CREATOR = new Parcelable
            .Creator<PosiOrderDetailModel>() {
        public PosiOrderDetailModel createFromParcel(Parcel in) {
            return new PosiOrderDetailModel();
        }

        // Allocates a typed array of the requested size whose slots are all null; the framework
        // fills them.
        public PosiOrderDetailModel[] newArray(int size) {
            return new PosiOrderDetailModel[size];
        }
    };

    public Integer getBuyCount() {
        return buyCount;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public Integer getBuyType() {
        return buyType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCurCashProfit() {
        return curCashProfit;
    }

    public Double getCurPrice() {
        return curPrice;
    }

    public String getCurScoreProfit() {
        return curScoreProfit;
    }

    public String getIncomeRate() {
        return incomeRate;
    }

    public Double getMarketValue() {
        return marketValue;
    }

    public String getNickName() {
        return nickName;
    }

    public Double getOpenPrice() {
        return openPrice;
    }

    public Double getOperateAmt() {
        return operateAmt;
    }

    public Integer getOrderId() {
        return orderId;
    }

    /**
     * The getter keeps the lower-case d of the field name, so property-based tools see it as
     * orderdetailId.
     */
    public Integer getOrderdetailId() {
        return orderdetailId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Double getRankScore() {
        return rankScore;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setBuyCount(Integer buyCount) {
        this.buyCount = buyCount;
    }

    public void setBuyPrice(Double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setBuyType(Integer buyType) {
        this.buyType = buyType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCurCashProfit(String curCashProfit) {
        this.curCashProfit = curCashProfit;
    }

    public void setCurPrice(Double curPrice) {
        this.curPrice = curPrice;
    }

    public void setCurScoreProfit(String curScoreProfit) {
        this.curScoreProfit = curScoreProfit;
    }

    public void setIncomeRate(String incomeRate) {
        this.incomeRate = incomeRate;
    }

    public void setMarketValue(Double marketValue) {
        this.marketValue = marketValue;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenPrice(Double openPrice) {
        this.openPrice = openPrice;
    }

    public void setOperateAmt(Double operateAmt) {
        this.operateAmt = operateAmt;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setOrderdetailId(Integer orderdetailId) {
        this.orderdetailId = orderdetailId;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setRankScore(Double rankScore) {
        this.rankScore = rankScore;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * The stockCodeType and proType accessors sit after the other setters but behave like the
     * rest, storing and returning the raw String.
     */
    public String getStockCodeType() {
        return stockCodeType;
    }

    public void setStockCodeType(String stockCodeType) {
        this.stockCodeType = stockCodeType;
    }

    public String getProType() {
        return proType;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }
}
