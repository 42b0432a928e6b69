/*
 * Result of one withdrawal, holding the serial id, bank, account holder name, requested amount,
 * tax and actual amount; it is Serializable.
 */
package com.talrivex.magnifier.model.newmodel.finance;

import java.io.Serializable;

public class WithDrawResult implements Serializable {

    private String bank;//银行
    /**
     * Primitive doubles default to 0.0 when never set, unlike the nullable Doubles in
     * UserFinances.
     */
    private double factAmt;//实际金额
    private double factTax;//税费
    private String id;//流水号
    private double inOutAmt;//提取金额
    private String userName;//开户名

    public String getBank() {
        return bank;
    }

    public double getFactAmt() {
        return factAmt;
    }

    public double getFactTax() {
        return factTax;
    }

    public String getId() {
        return id;
    }

    public double getInOutAmt() {
        return inOutAmt;
    }

    public String getUserName() {
        return userName;
    }
}
