/*
 * Holds a status part (code, msg, msgType, errparam) and a DataBean of promotion figures: a
 * lastModifyTime string, two double commission amounts and five int counters. Accessors store and
 * return values unchanged, so nothing here recomputes totals or checks that counts are
 * non-negative. getData returns null until setData is called.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DGetPromoteDetail extends XDTO {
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
        /**
         * lastModifyTime is kept as text and never parsed here, so any date arithmetic needs the
         * caller to parse it with a known pattern first.
         */
        private String lastModifyTime;
        /**
         * The commission amounts are doubles, so adding them can drift in the last digits; for
         * example, 0.1 + 0.2 is 0.30000000000000004. Format or round them before display.
         */
        private double commissionTotal;
        private double commissionsCurDraw;
        private int consumerCount;
        private int consumerHandSum;
        /**
         * canDraw is an int, not a boolean, so any value may be stored. A new DataBean holds 0
         * here, as it does in every int field of this class.
         */
        private int canDraw;
        private int promoteLevel;
        private int registCount;

        public String getLastModifyTime() {
            return lastModifyTime;
        }

        public double getCommissionTotal() {
            return commissionTotal;
        }

        public double getCommissionsCurDraw() {
            return commissionsCurDraw;
        }

        public int getConsumerCount() {
            return consumerCount;
        }

        public int getConsumerHandSum() {
            return consumerHandSum;
        }

        public int getCanDraw() {
            return canDraw;
        }

        public int getPromoteLevel() {
            return promoteLevel;
        }

        public int getRegistCount() {
            return registCount;
        }

        public void setLastModifyTime(String lastModifyTime) {
            this.lastModifyTime = lastModifyTime;
        }

        public void setCommissionTotal(double commissionTotal) {
            this.commissionTotal = commissionTotal;
        }

        public void setCommissionsCurDraw(double commissionsCurDraw) {
            this.commissionsCurDraw = commissionsCurDraw;
        }

        public void setConsumerCount(int consumerCount) {
            this.consumerCount = consumerCount;
        }

        public void setConsumerHandSum(int consumerHandSum) {
            this.consumerHandSum = consumerHandSum;
        }

        public void setCanDraw(int canDraw) {
            this.canDraw = canDraw;
        }

        public void setPromoteLevel(int promoteLevel) {
            this.promoteLevel = promoteLevel;
        }

        public void setRegistCount(int registCount) {
            this.registCount = registCount;
        }
    }
}
