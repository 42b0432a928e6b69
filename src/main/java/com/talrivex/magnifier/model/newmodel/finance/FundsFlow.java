/*
 * Read-only entry in a funds or points ledger: a date, a remark and the income or expense amount,
 * each null until filled.
 */
package com.talrivex.magnifier.model.newmodel.finance;

/**
 * 资金（积分）流水
 */
public class FundsFlow {
    private String createDate;
    private String remark;      // 说明
    private Double inOutAmt;    // 收支金额

    public String getCreateDate() {
        return createDate;
    }

    public String getRemark() {
        return remark;
    }

    public Double getInOutAmt() {
        return inOutAmt;
    }
}
