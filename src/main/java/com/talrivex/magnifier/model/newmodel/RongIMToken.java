/*
 * Wraps a token reply: an outer code, message, message type and error parameter, plus a nested
 * DataBean with its own code, error message, token and user id.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * Describtion:获取rongIMTokenmodel
 */

public class RongIMToken {

    private DataBean data;
    /**
     * The outer code is a primitive int, so an absent code reads 0. This class has no success
     * check of its own, and the code inside DataBean is a separate value that must be checked on
     * its own.
     */
    private int code;
    private String msg;
    private int msgType;
    private String errparam;

    public DataBean getData() {
        return data;
    }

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

    public void setData(DataBean data) {
        this.data = data;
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

    /**
     * This is the reply's payload. Its token and user id can only be reached when getData returns
     * non-null, so check that first.
     */
    public static class DataBean {

        private int code;
        /**
         * Typed as Object, so it accepts a value of any type; check its runtime type before
         * casting it.
         */
        private Object errorMessage;
        private String token;
        private String userId;

        public int getCode() {
            return code;
        }

        public Object getErrorMessage() {
            return errorMessage;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setErrorMessage(Object errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
