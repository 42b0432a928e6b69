/*
 * Holds a status part (code, msg, msgType, errparam) and a DataBean with versionStatus, url and
 * desc, and renders both levels as text through toString. Accessors are plain stores and reads
 * with no checks, and getData returns null until setData is called.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DCheckVersion extends XDTO {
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

    @Override
    public String toString() {
        // The data part is printed through DataBean.toString when it is set and as null otherwise.
        // For example, a new instance gives DCheckVersion{code=0, msg='null', msgType=0,
        // errparam='null', data=null}.
        return "DCheckVersion{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", msgType=" + msgType +
                ", errparam='" + errparam + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataBean {
        private int versionStatus;
        private String url;
        private String desc;

        public int getVersionStatus() {
            return versionStatus;
        }

        public String getUrl() {
            return url;
        }

        public String getDesc() {
            return desc;
        }

        public void setVersionStatus(int versionStatus) {
            this.versionStatus = versionStatus;
        }

        @Override
        public String toString() {
            // With versionStatus 2 and both strings unset, this yields DataBean{versionStatus=2,
            // url='null', desc='null'}; the quotes stay even when a string is null.
            return "DataBean{" +
                    "versionStatus=" + versionStatus +
                    ", url='" + url + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }
}
