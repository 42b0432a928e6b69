/*
 * Holds a status part (code, msg, errparam, msgType) and a payload that is a single String in
 * data, each reached through a plain getter and setter that does no checking. The data field is
 * declared after its accessors, which Java allows. Until setData runs, getData returns null.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DAlipay extends XDTO {
    private int code;
    private String msg;
    private String errparam;
    private int msgType;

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

    public String getData() {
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

    public void setData(String data) {
        this.data = data;
    }

    private String data;
}
