/*
 * Holds a status part (code, msg, msgType, errparam) and a DataBean with an int status plus
 * userName and idCardNum strings. Each getter returns its field unchanged and each setter
 * overwrites it, with no length, format or null checks on either string. Defaults follow Java
 * field rules: a new instance has code 0, msg null and data null, and a new DataBean has status 0
 * with both strings null. Callers therefore need a null check before dereferencing getData().
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DCheckUserName extends XDTO {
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
        private int status;
        private String userName;
        private String idCardNum;

        public int getStatus() {
            return status;
        }

        public String getUserName() {
            return userName;
        }

        public String getIdCardNum() {
            return idCardNum;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setIdCardNum(String idCardNum) {
            this.idCardNum = idCardNum;
        }
    }
}
