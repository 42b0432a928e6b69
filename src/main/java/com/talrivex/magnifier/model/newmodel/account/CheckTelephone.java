/*
 * Phone check result that adds the phone number to the inherited status code.
 */
package com.talrivex.magnifier.model.newmodel.account;

/**
 * 手机号绑定状态
 */
public class CheckTelephone extends CheckStatus {
    private String tele;

    public String getTele() {
        return tele;
    }
}
