/*
 * Holds amount, source and qrcode as strings with plain getters and setters; the setters accept
 * any value, null included, and nothing here parses amount as a number.
 */
package com.talrivex.magnifier.model.gson.coin;

public class QianEnModel {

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
