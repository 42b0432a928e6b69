/*
 * Read-only status code from a phone, username or bank-card check; null until set.
 */
package com.talrivex.magnifier.model.newmodel.account;

/**
 * 手机、用户名、银行卡等校验结果的状态
 */
public class CheckStatus {
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
