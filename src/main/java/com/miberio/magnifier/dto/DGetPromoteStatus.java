/*
 * Holds a status part (code, msg, msgType, errparam) and a DataBean whose single int isPromote is
 * turned into a yes/no answer by isPromoter. getData returns null until setData runs, so
 * getData().isPromoter() on a fresh instance throws NullPointerException.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DGetPromoteStatus extends XDTO {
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
        private int isPromote;

        public int getIsPromote() {
            return isPromote;
        }

        public void setIsPromote(int isPromote) {
            this.isPromote = isPromote;
        }

        // Only status 3 counts as a promoter.
        public boolean isPromoter() {
            // Traced: isPromote 3 gives true, while the default 0, or 2, or 4 gives false.
            return isPromote == 3;
        }
    }
}
