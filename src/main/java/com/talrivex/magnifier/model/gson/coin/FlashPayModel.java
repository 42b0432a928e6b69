/*
 * Holds three payment values as strings, amount, source and qrcode, each with a plain getter and
 * setter that store any value without checks, so each stays null until set.
 */
package com.talrivex.magnifier.model.gson.coin;

public class FlashPayModel {

    private String amount;
    private String source;
    private String qrcode;

    public String getAmount() {
        return amount;
    }

    public String getSource() {
        return source;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

}
