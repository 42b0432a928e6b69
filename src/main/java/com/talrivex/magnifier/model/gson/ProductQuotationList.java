/*
 * Carries a quotation response: an int status code, message, error parameter, message type and a
 * list of DataBean quotes. Each DataBean stores its prices as Strings and converts them when read.
 * getPriceChange and getPriceChangePercent both derive the change from lastPrice and preClosePrice
 * via BigDecimalUtil.subtract and return 0 when either price is null.
 */
package com.talrivex.magnifier.model.gson;

import com.miberio.magnifier.utils.BigDecimalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 产品报价行情实体类
 */

public class ProductQuotationList {

    private int code;
    private String msg;
    private String errparam;
    private int msgType;
    /**
     * Left null until setData is called, so callers iterating getData must check for null.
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

    public static class DataBean {

        /**
         * Prices stay as the received Strings; conversion happens in each getter, so a bad value
         * only fails when read.
         */
        private String symbol;
        private String lastPrice;
        private String lastTradeDateOrContractMonth;
        private String preClosePrice;

        /**
         * Unlike getPriceChange, this has no null check: Double.valueOf throws
         * NullPointerException for an unset price and NumberFormatException for non-numeric text.
         */
        public Double getLastPrice() {
            return Double.valueOf(lastPrice);
        }

        public String getLastTradeDateOrContractMonth() {
            return lastTradeDateOrContractMonth;
        }

        public Double getPreClosePrice() {
            return Double.valueOf(preClosePrice);
        }

        /**
         * 合约涨跌额
         */
        public Double getPriceChange() {
            // Both prices must be present; otherwise the change is reported as 0 rather than
            // failing.
            if (lastPrice != null && preClosePrice != null) {
                BigDecimal priceChange = BigDecimalUtil.subtract(Double.valueOf(lastPrice), Double.valueOf(preClosePrice));
                return priceChange.doubleValue();
            } else {
                return Double.valueOf(0);
            }
        }

        /**
         * 合约涨跌幅
         */
        public Double getPriceChangePercent() {
            if (lastPrice != null && preClosePrice != null) {
                BigDecimal priceChange = BigDecimalUtil.subtract(Double.valueOf(lastPrice), Double.valueOf(preClosePrice));
                // The result is a ratio, not multiplied by 100, truncated toward zero to 5
                // decimals: for a change of 1 and preClosePrice "3", 1/3 gives 0.33333. A
                // preClosePrice of "0" makes BigDecimal.divide throw ArithmeticException.
                BigDecimal priceChangePercent = priceChange.divide(new BigDecimal(preClosePrice), 5, RoundingMode
                        .DOWN);
                return priceChangePercent.doubleValue();
            } else {
                return Double.valueOf(0);
            }
        }

        public String getSymbol() {
            return symbol;
        }

        public void setLastPrice(String lastPrice) {
            this.lastPrice = lastPrice;
        }

        public void setLastTradeDateOrContractMonth(String lastTradeDateOrContractMonth) {
            this.lastTradeDateOrContractMonth = lastTradeDateOrContractMonth;
        }

        public void setPreClosePrice(String preClosePrice) {
            this.preClosePrice = preClosePrice;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }
    }
}
