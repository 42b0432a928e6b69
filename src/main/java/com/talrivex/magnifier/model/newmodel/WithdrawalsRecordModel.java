/*
 * Withdrawal list entry whose status can be switched locally to cancelled, so a list can reflect a
 * cancellation without fetching again.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 提现记录
 */
public class WithdrawalsRecordModel {
    /**
     * Only codes 0 and 3 are named here; other status values pass through getStatus unchanged.
     */
    public static final int STATUS_PENDING = 0;     // 处理中，可撤销
    public static final int STATUS_CANCELLED = 3;   // 已撤销

    private String id;
    private int status;
    private Double inOutAmt;        // 提现金额
    private String createDate;

    public String getId() {
        return id;
    }

    public Double getInOutAmt() {
        return inOutAmt;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 撤销成功后标记为已撤销
     */
    public void setWithdraw() {
        status = STATUS_CANCELLED;
    }
}
