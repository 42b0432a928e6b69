/*
 * Holds twenty-five string values whose names describe an order: signing values, merchant and app
 * ids, order number, time and amount, callback URLs, goods details, and userName and certNo. Each
 * value is read through a getter and none is written by the class, so a constructed instance
 * returns null from every getter until its fields are filled from outside, for example by
 * reflection.
 */
package com.talrivex.magnifier.model.gson.coin;

public class PrepareInfoTTFModel {

    /**
     * signType and sign are kept as plain strings; the class neither computes nor checks a
     * signature, so sign matches the other fields only if whatever filled them made it so.
     */
    private String signType;
    private String sign;
    private String merId;
    private String appId;
    private String cstno;
    private String orderNo;
    /**
     * orderTime and timestamp are unparsed strings, so their format is whatever the source
     * supplied and no date handling or time zone conversion happens here.
     */
    private String orderTime;
    /**
     * orderAmt is a String, so no numeric parsing or rounding happens here; a caller that needs a
     * number must parse it and handle null or malformed text itself.
     */
    private String orderAmt;
    private String notifyUrl;
    private String returnUrl;
    private String terminalType;
    private String version;
    private String service;
    private String timestamp;
    private String tradeCode;
    private String goodsName;
    private String goodsNum;
    private String goodsType;
    private String logistics;
    private String fingerId;
    private String remark;
    private String address;
    private String curType;
    private String userName;
    private String certNo;

    /**
     * Getters are arranged alphabetically by field name rather than in declaration order, and the
     * class has no setters.
     */
    public String getAddress() {
        return address;
    }


    public String getAppId() {
        return appId;
    }


    public String getCertNo() {
        return certNo;
    }


    public String getCstno() {
        return cstno;
    }


    public String getCurType() {
        return curType;
    }


    public String getFingerId() {
        return fingerId;
    }


    public String getGoodsName() {
        return goodsName;
    }


    public String getGoodsNum() {
        return goodsNum;
    }


    public String getGoodsType() {
        return goodsType;
    }


    public String getLogistics() {
        return logistics;
    }


    public String getMerId() {
        return merId;
    }


    public String getNotifyUrl() {
        return notifyUrl;
    }


    public String getOrderAmt() {
        return orderAmt;
    }


    public String getOrderNo() {
        return orderNo;
    }


    public String getOrderTime() {
        return orderTime;
    }


    public String getRemark() {
        return remark;
    }


    public String getReturnUrl() {
        return returnUrl;
    }


    public String getService() {
        return service;
    }


    public String getSign() {
        return sign;
    }


    public String getSignType() {
        return signType;
    }


    public String getTerminalType() {
        return terminalType;
    }


    public String getTimestamp() {
        return timestamp;
    }


    public String getTradeCode() {
        return tradeCode;
    }


    public String getUserName() {
        return userName;
    }


    public String getVersion() {
        return version;
    }


    /**
     * Concatenates all twenty-five fields in declaration order, including sign, userName and
     * certNo, so any log that prints this string carries those values; a null field prints as
     * null.
     */
    @Override
    public String toString() {
        return "PrepareInfoTTFModel{" +
                "signType='" + signType + '\'' +
                ", sign='" + sign + '\'' +
                ", merId='" + merId + '\'' +
                ", appId='" + appId + '\'' +
                ", cstno='" + cstno + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", orderAmt='" + orderAmt + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                ", terminalType='" + terminalType + '\'' +
                ", version='" + version + '\'' +
                ", service='" + service + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", tradeCode='" + tradeCode + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsNum='" + goodsNum + '\'' +
                ", goodsType='" + goodsType + '\'' +
                ", logistics='" + logistics + '\'' +
                ", fingerId='" + fingerId + '\'' +
                ", remark='" + remark + '\'' +
                ", address='" + address + '\'' +
                ", curType='" + curType + '\'' +
                ", userName='" + userName + '\'' +
                ", certNo='" + certNo + '\'' +
                '}';
    }
}
