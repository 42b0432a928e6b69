/*
 * Read-only details of a single withdrawal: the amount requested and the amount received, the fee,
 * a serial number, bank info, dates, a remark, and a status code with its description.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 提现详情
 */
public class WithdrawalsDetailModel {
    private Double inOutAmt;        // 提现金额
    private String payId;           // 流水号
    private String bankInfo;
    private String createDate;
    private String doneDate;
    private Double factInAmt;       // 实际到账
    private Double factTax;         // 手续费
    private String remark;
    /**
     * A primitive int, so a missing status reads as 0, which is the same code as processing and
     * cancellable.
     */
    private int status;             // 0 处理中，可撤销
    private String resultStatus;    // 状态说明

    public Double getInOutAmt() {
        return inOutAmt;
    }

    public String getPayId() {
        return payId;
    }

    public String getBankInfo() {
        return bankInfo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDoneDate() {
        return doneDate;
    }

    public Double getFactInAmt() {
        return factInAmt;
    }

    public Double getFactTax() {
        return factTax;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
