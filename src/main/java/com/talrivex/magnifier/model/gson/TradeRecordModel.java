/*
 * Carries one record as nineteen string fields and lets it pass between Android components as a
 * Parcelable. Two fields read JSON keys that differ from their Java names. writeToParcel writes
 * every field in a fixed order, and CREATOR reads them back in that same order through the
 * setters, so the two sequences form one layout that must change together. Prices, amounts,
 * profits and dates all stay strings; nothing is parsed, computed or validated here.
 */
package com.talrivex.magnifier.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 成交/委托实体类
 */

public class TradeRecordModel implements Parcelable {


    /**
     * Gson matches the JSON key "id" to this field, so the Java field can be renamed freely, but
     * changing the annotation string stops it from being filled.
     */
    @SerializedName("id")
    private String orderId;            // 订单的真实id
    /**
     * Filled from the JSON key "displayId", kept apart from orderId, which takes the key "id".
     */
    @SerializedName("displayId")
    private String orderdetailId;      //订单号

    private String stockCode;          //股票代码
    private String stockName;          //股票名称
    private String proType;            //交易类型

    private String operateAmt;         //委托数量
    private String buyPrice;           //买入（成交）价
    private String salePrice;          //卖出（成交）价
    private String curPrice;           //现价

    private String buyType;

    private String buyCount;           //成交数量
    private String lossFund;
    private String counterFee;         //总费用

    private String curScoreProfit;     //当前积分盈亏
    private String curCashProfit;      //当前现金盈亏
    private String marketValue;        //实时市值

    private String createDate;         //委托时间
    private String finishDate;         //成交时间

    private String stockCodeType;      //股票归属


    @Override
    public int describeContents() {
        // Returns 0 because only strings are written to the parcel and no file descriptors, so no
        // content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout: createFromParcel reads position by position, so
        // swapping two lines here, say buyPrice and salePrice, would silently swap those values on
        // the receiving side. Parcel.writeString accepts null, and readString returns it as null,
        // so unset fields survive the round trip.
        dest.writeString(orderId);
        dest.writeString(orderdetailId);
        dest.writeString(stockCode);
        dest.writeString(stockName);
        dest.writeString(proType);
        dest.writeString(operateAmt);
        dest.writeString(buyPrice);
        dest.writeString(salePrice);
        dest.writeString(curPrice);
        dest.writeString(buyType);
        dest.writeString(buyCount);
        dest.writeString(lossFund);
        dest.writeString(counterFee);
        dest.writeString(curScoreProfit);
        dest.writeString(curCashProfit);
        dest.writeString(marketValue);
        dest.writeString(createDate);
        dest.writeString(finishDate);
        dest.writeString(stockCodeType);
    }

    /**
     * Android locates this through a public static final field named CREATOR, so the name and
     * modifiers must stay as they are for unparcelling to work.
     */
    public static final Creator<TradeRecordModel> CREATOR = new Creator<TradeRecordModel>() {
        @Override
        public TradeRecordModel createFromParcel(Parcel in) {

            // Builds the object with the no-arg constructor and then fills it by setter, one
            // readString per field, in exactly the order writeToParcel wrote them; adding a field
            // means adding a write and a read at the same position in both methods.
            TradeRecordModel model = new TradeRecordModel();
            model.setOrderId(in.readString());
            model.setOrderdetailId(in.readString());
            model.setStockCode(in.readString());
            model.setStockName(in.readString());
            model.setProType(in.readString());
            model.setOperateAmt(in.readString());
            model.setBuyPrice(in.readString());
            model.setSalePrice(in.readString());
            model.setCurPrice(in.readString());
            model.setBuyType(in.readString());
            model.setBuyCount(in.readString());
            model.setLossFund(in.readString());
            model.setCounterFee(in.readString());
            model.setCurScoreProfit(in.readString());
            model.setCurCashProfit(in.readString());
            model.setMarketValue(in.readString());
            model.setCreateDate(in.readString());
            model.setFinishDate(in.readString());
            model.setStockCodeType(in.readString());
            return model;
        }

        @Override
        public TradeRecordModel[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; Android fills them
            // when it unparcels an array of records.
            return new TradeRecordModel[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }

    public String getOrderdetailId() {
        return orderdetailId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getProType() {
        return proType;
    }

    public String getOperateAmt() {
        return operateAmt;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getCurPrice() {
        return curPrice;
    }

    public String getBuyType() {
        return buyType;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public String getLossFund() {
        return lossFund;
    }

    public String getCounterFee() {
        return counterFee;
    }

    public String getCurScoreProfit() {
        return curScoreProfit;
    }

    public String getCurCashProfit() {
        return curCashProfit;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public String getStockCodeType() {
        return stockCodeType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderdetailId(String orderdetailId) {
        this.orderdetailId = orderdetailId;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }

    public void setOperateAmt(String operateAmt) {
        this.operateAmt = operateAmt;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setCurPrice(String curPrice) {
        this.curPrice = curPrice;
    }

    public void setBuyType(String buyType) {
        this.buyType = buyType;
    }

    public void setBuyCount(String buyCount) {
        this.buyCount = buyCount;
    }

    public void setLossFund(String lossFund) {
        this.lossFund = lossFund;
    }

    public void setCounterFee(String counterFee) {
        this.counterFee = counterFee;
    }

    public void setCurScoreProfit(String curScoreProfit) {
        this.curScoreProfit = curScoreProfit;
    }

    public void setCurCashProfit(String curCashProfit) {
        this.curCashProfit = curCashProfit;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public void setStockCodeType(String stockCodeType) {
        this.stockCodeType = stockCodeType;
    }
}
