/*
 * Read-only commission flow entry: a creation date, a commission amount and a status string, each
 * null until filled by reflection.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 流水佣金
 */
public class WaterCommissionModel {
    private String createDate;
    private Double inOutCommissions;
    private String status;

    public String getCreateDate() {
        return createDate;
    }

    public Double getInOutCommissions() {
        return inOutCommissions;
    }

    public String getStatus() {
        return status;
    }
}
