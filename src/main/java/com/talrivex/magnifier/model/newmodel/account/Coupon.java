/*
 * Read-only coupon with an id, face value, status code and applicable variety; amount and status
 * are primitives, so they read as 0 when absent.
 */
package com.talrivex.magnifier.model.newmodel.account;

/**
 * 优惠券
 */
public class Coupon {
    private String id;
    private double amount;      // 面额
    private int status;         // 状态
    private String variety;     // 适用品种

    public String getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public String getVariety() {
        return variety;
    }
}
