/*
 * Pairs a status part (code, msg, msgType, errparam) with one nested DataBean record that holds an
 * id, a status and bank-card text fields. Each getter returns the stored field and each setter
 * overwrites it without checks, so nothing here tests whether a card number or name is present or
 * well formed. getData returns null until setData is called, so calling getData().getBankNum()
 * first throws NullPointerException.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DCheckBankCard extends XDTO {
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
        private int id;
        private int status;
        private String bankName;
        private String bankNum;
        /**
         * provName, cityName and branName are typed Object, so they take any value, including
         * null, a String or a map. Code that reads them must test the runtime type, for example
         * with instanceof String, before casting.
         */
        private Object provName;
        private Object cityName;
        private Object branName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankNum() {
            return bankNum;
        }

        public void setBankNum(String bankNum) {
            this.bankNum = bankNum;
        }

        public Object getProvName() {
            return provName;
        }

        public void setProvName(Object provName) {
            this.provName = provName;
        }

        public Object getCityName() {
            return cityName;
        }

        public void setCityName(Object cityName) {
            this.cityName = cityName;
        }

        public Object getBranName() {
            return branName;
        }

        public void setBranName(Object branName) {
            this.branName = branName;
        }
    }
}
