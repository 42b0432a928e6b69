/*
 * Summarises a promoter's totals: downline and registration counts, traded hands, commission
 * earned and still undrawn, and the last trade time. Values are read through getters only. Most
 * are boxed and can be null, but commissionTotal is a primitive double and reads 0 when absent.
 */
package com.talrivex.magnifier.model.newmodel;

public class PromoterDetailModel {

    private Integer consumerCount;
    private Integer promoteLevel;//合格游客等级
    private double commissionTotal;//累计获得手续费
    private Double commissionsCurDraw;//未提取手续费
    private Integer canDraw;//未提取利润
    private Integer consumerHandSum;//累计交易手数
    private Integer registCount;//累计注册下级用户数
    private String lastModifyTime;//我的近期交易时间 有些符合条件的用户直接跳转到交易，所有会存在为空的情况

    /**
     * Returns the boxed value as it is. A caller that unboxes it to int gets a
     * NullPointerException when the field was never set.
     */
    public Integer getCanDraw() {
        return canDraw;
    }

    public double getCommissionTotal() {
        return commissionTotal;
    }

    /**
     * This unboxes commissionsCurDraw. If the response lacked that field, the call returns 0.
     */
    public double getCommissionsCurDraw() {
        return commissionsCurDraw == null ? 0 : commissionsCurDraw;
    }

    public Integer getConsumerCount() {
        return consumerCount;
    }

    public Integer getConsumerHandSum() {
        return consumerHandSum;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public Integer getPromoteLevel() {
        return promoteLevel;
    }

    public Integer getRegistCount() {
        return registCount;
    }
}
