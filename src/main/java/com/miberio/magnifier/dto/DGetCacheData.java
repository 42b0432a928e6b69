/*
 * Has the same fields and types as DFuturesQuota: an int code, msg, msgType, errparam and a
 * DataBean of String code, lastPrice and percentage. It is still a separate class extending only
 * Object, so an instance of one cannot be assigned to the other even though their shapes match,
 * and a change to one class's fields is not mirrored in the other. Accessors store and return
 * values with no parsing, and getData returns null until set.
 */
package com.miberio.magnifier.dto;

public class DGetCacheData {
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
