/*
 * Holds two transfer destinations, a bank card number and the zfb account, read only through
 * getters.
 */
package com.talrivex.magnifier.model.newmodel.finance;

public class TransferAccounts {

    private String bankNumber;//银行卡
    private String zfb;//支付宝

    public String getBankNumber() {
        return bankNumber;
    }

    public String getZfbAccount() {
        return zfb;
    }
}
