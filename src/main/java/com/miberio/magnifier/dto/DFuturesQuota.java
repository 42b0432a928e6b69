/*
 * Holds a status part (code, msg, msgType, errparam) and one DataBean with code, lastPrice and
 * percentage, all three as Strings, and extends only Object. Its accessors store and return values
 * without parsing, so a price such as "3512.0" or a percentage such as "-0.35" stays text until a
 * caller converts it. The outer code is an int while DataBean.code is a String, and the two are
 * separate fields. getData returns null until setData is called.
 */
package com.miberio.magnifier.dto;

public class DFuturesQuota {
    private int code;
    private String msg;
    private int msgType;
    private String errparam;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getErrparam() {
        return errparam;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setErrparam(String errparam) {
        this.errparam = errparam;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String code;
        private String lastPrice;
        private String percentage;

        public String getCode() {
            return code;
        }

        public String getLastPrice() {
            return lastPrice;
        }

        public String getPercentage() {
            return percentage;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setLastPrice(String lastPrice) {
            this.lastPrice = lastPrice;
        }

        public void setPercentage(String percentage) {
            this.percentage = percentage;
        }
    }
}
