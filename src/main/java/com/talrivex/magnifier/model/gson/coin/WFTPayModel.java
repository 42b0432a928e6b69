/*
 * Holds a response envelope with int code and msgType, msg and errparam strings, and a typed data
 * payload whose only value is payUrl, all through plain getters and setters.
 */
package com.talrivex.magnifier.model.gson.coin;

public class WFTPayModel {

    /**
     * code and msgType are primitives, so they read as 0 when never set.
     */
    private int code;
    private int msgType;
    private String msg;
    private String errparam;
    private dataBean data;

    public int getCode() {
        return code;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrparam() {
        return errparam;
    }

    public dataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setErrparam(String errparam) {
        this.errparam = errparam;
    }

    public void setData(dataBean data) {
        this.data = data;
    }

    /**
     * getData returns null until data is set, so calling getData().getPayUrl() without a null
     * check can throw NullPointerException; payUrl is itself null until set.
     */
    public static class dataBean {

        private String payUrl;

        public String getPayUrl() {
            return payUrl;
        }

        public void setPayUrl(String payUrl) {
            this.payUrl = payUrl;
        }
    }
}
