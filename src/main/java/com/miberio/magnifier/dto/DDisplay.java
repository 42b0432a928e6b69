/*
 * Pairs a status part (code, msg, msgType, errparam) with a DataBean of four String values:
 * alipay, clear, kline and cots. Each accessor stores or returns its field as given, and nothing
 * here parses or interprets the four strings. getData returns null until setData runs.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DDisplay extends XDTO {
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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * All four fields start as null on a new DataBean. A comparison written as
     * "x".equals(getClear()) returns false on an unset value, while getClear().equals("x") throws
     * NullPointerException.
     */
    public static class DataBean {
        private String alipay;
        private String clear;
        private String kline;
        private String cots;

        public String getAlipay() {
            return alipay;
        }

        public String getClear() {
            return clear;
        }

        public String getKline() {
            return kline;
        }

        public String getCots() {
            return cots;
        }

        public void setAlipay(String alipay) {
            this.alipay = alipay;
        }

        public void setClear(String clear) {
            this.clear = clear;
        }

        public void setKline(String kline) {
            this.kline = kline;
        }

        public void setCots(String cots) {
            this.cots = cots;
        }
    }
}
