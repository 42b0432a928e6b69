/*
 * Read-only holder for a bindable bank: its name, icon address and limit note, each null until
 * filled by reflection.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 可绑定的银行
 */
public class Bank {
    private String bankName;
    private String imgAddr;     // 银行图标
    private String remark;      // 限额说明

    public String getBankName() {
        return bankName;
    }

    public String getImgAddr() {
        return imgAddr;
    }

    public String getRemark() {
        return remark;
    }
}
