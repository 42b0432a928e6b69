/*
 * Holds one pushed price quote: a contract code, its last price and a change percentage, set and
 * read through plain getters and setters.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 行情推送model
 */

public class ProductQuotation{

    private String code;
    /**
     * The price is a boxed Double, so it stays null when a quote has no price, and unboxing a null
     * price throws.
     */
    private Double lastPrice;
    private String percentage;

    public String getCode() {
        return code;
    }

    public Double getLastPrice() {
        return lastPrice;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLastPrice(Double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
