/*
 * Holds eight string values, among them orderId, callBackUrl, sign, requestUrl and finalUrl,
 * readable only through getters. Nothing in the class assigns them, so a constructed instance
 * reports null for each until its fields are written from outside. It implements Serializable, so
 * an instance can go through Java object serialization as long as its fields, all Strings, stay
 * serializable.
 */
package com.talrivex.magnifier.model.gson.coin;

import java.io.Serializable;

public class PrepareInfoQWWapModel implements Serializable {

    private String parter;
    private String type;
    private String value;
    private String orderId;
    private String callBackUrl;
    private String sign;
    private String requestUrl;
    private String finalUrl;

    public String getCallBackUrl() {
        return callBackUrl;
    }


    public String getFinalUrl() {
        return finalUrl;
    }


    public String getOrderId() {
        return orderId;
    }


    public String getParter() {
        return parter;
    }


    public String getRequestUrl() {
        return requestUrl;
    }


    public String getSign() {
        return sign;
    }


    public String getType() {
        return type;
    }


    public String getValue() {
        return value;
    }


    /**
     * Builds a debug string under the label PrepareInfoHFBModel, listing all eight fields in
     * declaration order, sign included, with nulls printed as null.
     */
    @Override
    public String toString() {
        return "PrepareInfoHFBModel{" +
                "parter='" + parter + '\'' +
                ", type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", orderId='" + orderId + '\'' +
                ", callBackUrl='" + callBackUrl + '\'' +
                ", sign='" + sign + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", finalUrl='" + finalUrl + '\'' +
                '}';
    }
}
