/*
 * Holds a status part (code, msg, msgType, errparam) and a DataBean of nine account figures, each
 * kept as a String, and extends nothing but Object. Getters return fields unchanged and setters
 * overwrite them, so no rounding, parsing or range check happens here. The fields msg, msgType,
 * errparam and data are declared after the accessors that use them, which Java permits because
 * field order inside a class does not affect access. getData returns null until setData is called.
 */
package com.miberio.magnifier.dto;

public class DFinancy {
    private int code;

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

    private String msg;
    private int msgType;
    private String errparam;
    private DataBean data;

    /**
     * Because each figure is text, arithmetic needs a parse first; for example, new
     * BigDecimal("12.50").subtract(new BigDecimal("2.25")) gives 10.25. An unset field is null,
     * and passing it to new BigDecimal throws NullPointerException, while an empty string makes
     * the constructor throw NumberFormatException.
     */
    public static class DataBean {
        private String curCashFund;
        private String curCashScore;
        private String curDrawAmt;
        private String drawAmt;
        private String freezeAmt;
        private String score;
        private String stockBenefit;
        private String storeAmt;
        private String usedAmt;

        public String getCurCashFund() {
            return curCashFund;
        }

        public void setCurCashFund(String curCashFund) {
            this.curCashFund = curCashFund;
        }

        public String getCurCashScore() {
            return curCashScore;
        }

        public void setCurCashScore(String curCashScore) {
            this.curCashScore = curCashScore;
        }

        public String getCurDrawAmt() {
            return curDrawAmt;
        }

        public void setCurDrawAmt(String curDrawAmt) {
            this.curDrawAmt = curDrawAmt;
        }

        public String getDrawAmt() {
            return drawAmt;
        }

        public void setDrawAmt(String drawAmt) {
            this.drawAmt = drawAmt;
        }

        public String getFreezeAmt() {
            return freezeAmt;
        }

        public void setFreezeAmt(String freezeAmt) {
            this.freezeAmt = freezeAmt;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getStockBenefit() {
            return stockBenefit;
        }

        public void setStockBenefit(String stockBenefit) {
            this.stockBenefit = stockBenefit;
        }

        public String getStoreAmt() {
            return storeAmt;
        }

        public void setStoreAmt(String storeAmt) {
            this.storeAmt = storeAmt;
        }

        public String getUsedAmt() {
            return usedAmt;
        }

        public void setUsedAmt(String usedAmt) {
            this.usedAmt = usedAmt;
        }
    }
}
