/*
 * Holds a status part (code, msg, errparam, msgType) and a list of DataBean entries in data. Every
 * accessor stores or returns its field as given, with no checking or conversion. Unset int fields
 * read 0 and unset references read null, so getData returns null, not an empty list, until setData
 * is called.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

import java.util.List;

public class DAccountInfo extends XDTO {
    private int code;
    private String msg;
    private String errparam;
    private int msgType;
    /**
     * setData keeps the caller's list reference and getData hands back that same reference, so
     * adding to or clearing the list after setting it changes what this object returns.
     */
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
     * url and floatAmt are typed Object, so they accept any value; a reader must check the runtime
     * type before casting.
     */
    public static class DataBean {
        private String code;
        private String name;
        private Object url;
        private String imgUrl;
        private int status;
        private int type;
        /**
         * amt is a double, so a sum such as 0.1 + 0.2 gives 0.30000000000000004 rather than
         * exactly 0.3.
         */
        private double amt;
        private Object floatAmt;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public Object getUrl() {
            return url;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public double getAmt() {
            return amt;
        }

        public Object getFloatAmt() {
            return floatAmt;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(Object url) {
            this.url = url;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setAmt(double amt) {
            this.amt = amt;
        }

        public void setFloatAmt(Object floatAmt) {
            this.floatAmt = floatAmt;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes and the others are not, and a null String
            // still prints inside the quotes. For example, code "A1" with everything else unset
            // gives DataBean{code='A1', name='null', url=null, imgUrl='null', status=0, type=0,
            // amt=0.0, floatAmt=null}.
            return "DataBean{" +
                    "code='" + code + '\'' +
                    ", name='" + name + '\'' +
                    ", url=" + url +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", status=" + status +
                    ", type=" + type +
                    ", amt=" + amt +
                    ", floatAmt=" + floatAmt +
                    '}';
        }
    }
}
