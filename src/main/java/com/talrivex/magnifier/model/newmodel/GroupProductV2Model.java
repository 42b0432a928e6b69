/*
 * Response envelope for grouped products: a status code, message, error parameter and message type
 * around a list of titled groups, each with its own Product list. Unlike ListResponse it has no
 * success or emptiness check, so callers read code and data directly.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.List;

public class GroupProductV2Model {

    /**
     * Primitive int, so an absent value reads as 0 rather than null.
     */
    private int code;
    private String msg;
    private String errparam;
    private int msgType;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrparam() {
        return errparam;
    }

    public int getMsgType() {
        return msgType;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setErrparam(String errparam) {
        this.errparam = errparam;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One titled group; its contract list is returned as stored.
     */
    public static class DataBean {

        private String title;
        private List<Product> contractList;

        public String getTitle() {
            return title;
        }

        public List<Product> getContractList() {
            return contractList;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContractList(List<Product> contractList) {
            this.contractList = contractList;
        }

    }
}
