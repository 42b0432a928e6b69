/*
 * Holds one stock position or order record, exposes its fields through getters, and moves it
 * between Android components through Parcelable. Most numeric getters replace null with zero, and
 * the status getter replaces null with HOLDING. That default also feeds getIncomeAmount and the
 * value written to the parcel. writeToParcel and the private Parcel constructor must list the 28
 * fields in the same order and with the same primitive types. Nulls do not survive a round trip:
 * they come back as 0, 0.0 or an empty string.
 */
package com.talrivex.magnifier.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talrivex.magnifier.R;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.DateUtil;

import java.math.BigDecimal;

public class HoldingStock implements Parcelable {
    /**
     * The STATUS_ and BUY_ constants share the values 0 and 1. getStatusResId switches on the BUY_
     * names, so either name gives the same string.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_FAILURE = -2;
    public static final int BUY_PENDING = 0;
    public static final int BUY_PROCESSING = 1;
    public static final int BUY_SUBMITTED = 2;
    public static final int HOLDING = 3;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_FIVE = 5;
    public static final int SELL_OUT = 6;
    private Long stockId;
    private String name;            // 名称
    private Integer type;           // 类型
    private String code;            // 代码
    private String exchange;        // 市场
    private Long orderId;           // 订单ID
    private String orderNo;         // 订单号
    private String dealNo;          // 成交流水号
    private String createTime;      // 创建时间
    private Long amount;            // 购买金额
    private Integer flag;
    private Double cost;            // 成本
    private Double marketValue;     // 最新市值
    private Double price;           // 当前价
    private Double income;          // 今日收益
    private Double buyPrice;        // 买入价格
    private Double sellPrice;       // 卖出价格
    private Double stopPrice;
    private Double fee;
    private Integer quantity;
    private Double netValue;        // 净值
    private String date;
    private Integer direction;
    private String remark;
    private Integer statusCode;
    private Integer category;
    private Double closePrice;      // 收盘价格
    private Double profitLoss;

    public HoldingStock() {
    }

    /**
     * Maps a status code to a string resource id. Codes 4 and 5 share the sell-submission text, -2
     * gives the failure text, and any other code, such as 7, falls through to the unknown text.
     */
    static public int getStatusResId(int statusCode) {
        int res;
        switch (statusCode) {
            case BUY_PENDING:
                res = R.string.status_buy_pending;
                break;
            case BUY_PROCESSING:
                res = R.string.status_buy_processing;
                break;
            case BUY_SUBMITTED:
                res = R.string.status_buy_submission_success;
                break;
            case HOLDING:
                res = R.string.status_holding;
                break;
            case SELL_OUT:
                res = R.string.status_sell_out_success;
                break;
            case STATUS_FIVE:
            case STATUS_FOUR:
                res = R.string.status_sell_submission_success;
                break;
            case STATUS_FAILURE:
                res = R.string.status_buy_failure;
                break;
            default:
                res = R.string.status_unknown;
                break;
        }
        return res;
    }

    public Double getProfitLoss() {
        // A missing value counts as zero, which keeps the BigDecimal arithmetic in
        // getHoldingProfit away from null.
        return profitLoss != null ? profitLoss : 0;
    }

    // A null Double is written as a zero long, which reads back as 0.0
    private void writeNullableDouble(Parcel dest, Double value) {
        if (value != null) {
            dest.writeDouble(value);
        } else {
            dest.writeLong(0);
        }
    }

    /**
     * A null Integer and a real 0 are written the same way, so the reader cannot tell them apart.
     */
    private void writeNullableInt(Parcel dest, Integer value) {
        if (value != null) {
            dest.writeInt(value);
        } else {
            dest.writeInt(0);
        }
    }

    private void writeNullableLong(Parcel dest, Long value) {
        if (value != null) {
            dest.writeLong(value);
        } else {
            dest.writeLong(0);
        }
    }

    private void writeNullableString(Parcel dest, String value) {
        if (value != null) {
            dest.writeString(value);
        } else {
            // A null string comes back from the parcel as an empty string, not as null.
            dest.writeString("");
        }
    }

    public Double getIncomeAmount() {
        // A settled record (category 7) always reports zero here. getHoldingProfit covers that
        // case instead, so at most one of the two methods gives a non-zero result.
        if (isSettled()) {
            return 0d;
        }
        // Only status codes 3, 4 and 5 produce an amount. A record with no status code counts as 3
        // through getStatusCode, so it takes the computed branch, while code 6 yields 0.
        return getStatusCode() == HOLDING || getStatusCode() == STATUS_FOUR || getStatusCode() == STATUS_FIVE ? BigDecimalUtil.subtract(getClosePrice(), getFee()).multiply(new BigDecimal(getQuantity())).doubleValue() : 0d;
    }

    public Double getHoldingProfit() {
        // Computed only for settled records, from profitLoss and fee multiplied by quantity. The
        // getters turn null profitLoss, fee or quantity into zero before the arithmetic.
        return isSettled() ? BigDecimalUtil.subtract(getProfitLoss(), getFee()).multiply(new BigDecimal(getQuantity())).doubleValue() : 0d;
    }

    public Boolean isSettled() {
        // A null category is treated as not settled rather than throwing on unboxing.
        return category != null ? category == 7 : false;
    }

    public boolean isExpired() {
        // Category 18 marks an expired record. A null category gives false.
        return category != null ? category == 18 : false;
    }

    public Boolean isDateValid(){
        // A null or empty date returns false without calling DateUtil.
        return !TextUtils.isEmpty(date) ? DateUtil.isValidDate(date) : false;
    }

    public Long getStockId() {

        return stockId;
    }

    public void setClosePrice(Double ClosePrice) {
        closePrice = ClosePrice;
    }

    public void setCategory(Integer Category) {
        category = Category;
    }

    public void setDealNo(String DealNo) {
        dealNo = DealNo;
    }

    public String getName() {
        return name;
    }

    public void setProfitLoss(Double ProfitLoss) {
        profitLoss = ProfitLoss;
    }

    public Integer getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExchange() {
        return exchange;
    }

    public Long getOrderId() {

        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getDealNo() {
        return dealNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Long getAmount() {
        return amount;
    }

    public Integer getFlag() {
        return flag;
    }

    public Double getCost() {
        return cost;
    }

    public Double getMarketValue() {
        return marketValue;
    }

    public Double getPrice() {
        return price;
    }

    public Double getIncome() {
        return income != null ? income : 0;
    }

    public Double getBuyPrice() {
        return buyPrice != null ? buyPrice : 0;
    }

    public Double getSellPrice() {
        return sellPrice != null ? sellPrice : 0;
    }

    public Double getStopPrice() {
        return stopPrice != null ? stopPrice : 0;
    }

    public Double getFee() {
        return fee != null ? fee : 0;
    }

    public Integer getQuantity() {
        return quantity != null ? quantity : 0;
    }

    public Double getNetValue() {
        return netValue;
    }

    public String getDate() {
        return date;
    }

    public Integer getDirection() {
        return direction;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNullableLong(dest, stockId);
        writeNullableString(dest, name);
        writeNullableInt(dest, type);
        writeNullableString(dest, code);
        writeNullableString(dest, exchange);
        writeNullableLong(dest, orderId);
        writeNullableString(dest, orderNo);
        writeNullableString(dest, dealNo);
        writeNullableString(dest, createTime);
        writeNullableLong(dest, amount);
        writeNullableInt(dest, flag);
        writeNullableDouble(dest, cost);
        writeNullableDouble(dest, marketValue);
        writeNullableDouble(dest, price);
        writeNullableDouble(dest, income);
        writeNullableDouble(dest, buyPrice);
        writeNullableDouble(dest, sellPrice);
        writeNullableDouble(dest, stopPrice);
        writeNullableDouble(dest, fee);
        writeNullableInt(dest, quantity);
        writeNullableDouble(dest, netValue);
        writeNullableString(dest, date);
        writeNullableInt(dest, direction);
        writeNullableString(dest, remark);
        // Writes the defaulted status, so a null status code comes back from the parcel as HOLDING
        // (3).
        writeNullableInt(dest, getStatusCode());
        writeNullableInt(dest, category);
        writeNullableDouble(dest, closePrice);
        writeNullableDouble(dest, profitLoss);
    }

    /**
     * Reads primitives back in writeToParcel's order. Every boxed field is filled with a non-null
     * value, even if it was null before writing.
     */
    private HoldingStock(Parcel in) {
        stockId = in.readLong();
        name = in.readString();
        type = in.readInt();
        code = in.readString();
        exchange = in.readString();
        orderId = in.readLong();
        orderNo = in.readString();
        dealNo = in.readString();
        createTime = in.readString();
        amount = in.readLong();
        flag = in.readInt();
        cost = in.readDouble();
        marketValue = in.readDouble();
        price = in.readDouble();
        income = in.readDouble();
        buyPrice = in.readDouble();
        sellPrice = in.readDouble();
        stopPrice = in.readDouble();
        fee = in.readDouble();
        quantity = in.readInt();
        netValue = in.readDouble();
        date = in.readString();
        direction = in.readInt();
        remark = in.readString();
        statusCode = in.readInt();
        category = in.readInt();
        closePrice = in.readDouble();
        profitLoss = in.readDouble();
    }

    /**
     * The framework uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<HoldingStock> CREATOR = new Creator<HoldingStock>() {
        @Override
        public HoldingStock createFromParcel(Parcel source) {
            return new HoldingStock(source);
        }

        @Override
        public HoldingStock[] newArray(int size) {
            return new HoldingStock[size];
        }
    };

    public String getRemark() {
        return remark;
    }

    public Integer getStatusCode() {
        // A record with no status code is reported as HOLDING. getIncomeAmount and writeToParcel
        // both depend on this default.
        return statusCode != null ? statusCode : HOLDING;
    }

    public Double getClosePrice() {
        // Null becomes 0, so getIncomeAmount has a number to work with even when no close price is
        // set.
        return closePrice != null ? closePrice : 0;
    }
}
