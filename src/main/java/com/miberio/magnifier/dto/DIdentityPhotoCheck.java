/*
 * Pairs a status part (code, msg, msgType, errparam) with a DataBean that holds an int status and
 * four Object fields: remark and image1 to image3. Accessors store and return values as given, and
 * getData returns null until setData runs.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DIdentityPhotoCheck extends XDTO {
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
        /**
         * remark and the three image fields are typed Object, so they accept a string, a map or
         * null alike. Readers must check the runtime type with instanceof before casting, or a
         * wrong cast throws ClassCastException.
         */
        private Object remark;
        private Object image1;
        private Object image2;
        private Object image3;

        public int getStatus() {
            return status;
        }

        public Object getRemark() {
            return remark;
        }

        public Object getImage1() {
            return image1;
        }

        public Object getImage2() {
            return image2;
        }

        public Object getImage3() {
            return image3;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setRemark(Object remark) {
            this.remark = remark;
        }

        public void setImage1(Object image1) {
            this.image1 = image1;
        }

        public void setImage2(Object image2) {
            this.image2 = image2;
        }

        public void setImage3(Object image3) {
            this.image3 = image3;
        }
    }
}
