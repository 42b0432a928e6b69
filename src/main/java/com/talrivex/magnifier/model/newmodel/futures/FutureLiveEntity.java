/*
 * Read-only live trade broadcast entry: who traded, the direction code, the lot count and the
 * time.
 */
package com.talrivex.magnifier.model.newmodel.futures;

/**
 * 实时成交播报
 */
public class FutureLiveEntity {
    private String nickName;
    /**
     * A primitive, so a missing value reads as 0, the buy-long code.
     */
    private int tradeType;      // 0 买多，1 买空
    private int count;          // 手数
    private String createDate;

    public String getNickName() {
        return nickName;
    }

    public int getTradeType() {
        return tradeType;
    }

    public int getCount() {
        return count;
    }

    public String getCreateDate() {
        return createDate;
    }
}
