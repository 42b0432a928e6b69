/*
 * Futures order data built up through setters on top of PayOrderData, and also reused to store
 * quick-trade settings. Most setters take primitives and box them into wrapper fields, so such a
 * field stays null only until its setter is first called.
 */
package com.talrivex.magnifier.model.newmodel;

import com.talrivex.magnifier.model.newmodel.account.Coupon;

import java.util.List;

/**
 * 期货下单数据，也作为快捷交易的设置保存
 */
public class FuturesPayOrderData extends PayOrderData {
    private Integer count;          // 手数
    private Double stopProfit;      // 止盈
    private Double rate;            // 汇率
    private Integer tradeType;      // 0 买多，1 买空
    private String futuresCode;     // 合约代码
    private boolean useCoupon;      // 是否使用优惠券
    /**
     * Holds whole Coupon objects rather than id strings; this class gives it a setter but no
     * getter.
     */
    private List<Coupon> couponIds;

    /**
     * Returns null if setCount was never called, so a caller that unboxes the result to int must
     * check for null first.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns 0 when no stop-profit has been set, because unboxing a null Double would throw.
     */
    public double getStopProfit() {
        return stopProfit == null ? 0 : stopProfit;
    }

    public void setStopProfit(double stopProfit) {
        this.stopProfit = stopProfit;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public String getFuturesCode() {
        return futuresCode;
    }

    public void setFuturesCode(String futuresCode) {
        this.futuresCode = futuresCode;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }

    public void setCouponIds(List<Coupon> couponIds) {
        this.couponIds = couponIds;
    }

    /**
     * Writes the inherited userBuyPrice field directly, so PayOrderData must declare that field
     * with access visible to this subclass.
     */
    public void setUserBuyPrice(Double userBuyPrice) {
        this.userBuyPrice = userBuyPrice;
    }
}
