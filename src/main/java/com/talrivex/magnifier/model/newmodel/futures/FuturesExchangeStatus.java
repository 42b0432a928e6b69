/*
 * Holds a message and an integer status, whose constants name 0 as unapplied and 1 as applied.
 */
package com.talrivex.magnifier.model.newmodel.futures;

public class FuturesExchangeStatus {

    private String msg;
    private int status;

    public static final int STATUS_UNAPPLIED = 0;
    public static final int STATUS_APPLIED = 1;

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }
}
