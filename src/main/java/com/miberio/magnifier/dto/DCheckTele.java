/*
 * Carries a status part (code, msg, msgType, errparam) and a DataBean that pairs an int status
 * with a tele string. The accessors store and return values as given with no format checks, so
 * tele accepts any string, including an empty one or null. Before setData runs, getData returns
 * null, and a fresh DataBean reads status 0 and tele null.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DCheckTele extends XDTO {
    private int code;
    private String msg;
    private int msgType;
    private String errparam;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getErrparam() {
        return errparam;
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

    private DataBean data;

    public static class DataBean {
        private int status;
        private String tele;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTele() {
            return tele;
        }

        public void setTele(String tele) {
            this.tele = tele;
        }
    }
}
