/*
 * Holds a status-and-message response envelope whose data payload describes trading-session state.
 * The payload carries three int flags, the current session's open, close and clearance times as
 * longs, and a list of sessions whose times are plain strings. Every field is filled only through
 * its setter or by reflection. The one derived value is getRealCloseTime, which picks between two
 * of the current session's times. No value is checked, so nulls and zeros pass through as they
 * arrive.
 */
package com.talrivex.magnifier.model.gson;

import java.util.List;

public class TradeInfo {

    private int code;
    private DataBean data;
    private String errparam;
    private String msg;
    private int msgType;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getErrparam() {
        return errparam;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrparam(String errparam) {
        this.errparam = errparam;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public static class DataBean {

        /**
         * Stays null when the payload has no such object, so callers must check it before calling
         * getRealCloseTime.
         */
        private CurrentTradingTimeStampBean currentTradingTimeStamp;
        private int onVacation;
        private int periodStatus;
        private int status;
        /**
         * Null when the key is absent, not an empty list; callers iterating it need a null check.
         */
        private List<TradingTimeListBean> tradingTimeList;

        public CurrentTradingTimeStampBean getCurrentTradingTimeStamp() {
            return currentTradingTimeStamp;
        }

        public int getOnVacation() {
            return onVacation;
        }

        public int getPeriodStatus() {
            return periodStatus;
        }

        public int getStatus() {
            return status;
        }

        public List<TradingTimeListBean> getTradingTimeList() {
            return tradingTimeList;
        }

        public void setCurrentTradingTimeStamp(CurrentTradingTimeStampBean currentTradingTimeStamp) {
            this.currentTradingTimeStamp = currentTradingTimeStamp;
        }

        public void setOnVacation(int onVacation) {
            this.onVacation = onVacation;
        }

        public void setPeriodStatus(int periodStatus) {
            this.periodStatus = periodStatus;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTradingTimeList(List<TradingTimeListBean> tradingTimeList) {
            this.tradingTimeList = tradingTimeList;
        }

        public static class CurrentTradingTimeStampBean {

            /**
             * An absent time stays 0, which is what getRealCloseTime relies on to detect an unset
             * clearance time.
             */
            private long clearanceTime;
            private long closeTime;
            private long openTime;

            public long getClearanceTime() {
                return clearanceTime;
            }

            public long getCloseTime() {
                return closeTime;
            }

            public long getOpenTime() {
                return openTime;
            }

            // the clearance time, when set, takes the place of the close time
            public long getRealCloseTime() {
                // With clearanceTime 0 and closeTime 1500 this returns 1500; with clearanceTime
                // 1600 it returns 1600. A negative clearanceTime also falls back to closeTime, and
                // if both are 0 the result is 0.
                return clearanceTime > 0 ? clearanceTime : closeTime;
            }

            public void setClearanceTime(long clearanceTime) {
                this.clearanceTime = clearanceTime;
            }

            public void setCloseTime(long closeTime) {
                this.closeTime = closeTime;
            }

            public void setOpenTime(long openTime) {
                this.openTime = openTime;
            }
        }

        public static class TradingTimeListBean {

            /**
             * Unlike the current stamp, these times stay strings with no conversion to long, so
             * their format is whatever the source supplies and nothing here compares or parses
             * them.
             */
            private String clearanceTime;
            private String closeTime;
            private String openTime;

            public String getClearanceTime() {
                return clearanceTime;
            }

            public String getCloseTime() {
                return closeTime;
            }

            public String getOpenTime() {
                return openTime;
            }

            public void setClearanceTime(String clearanceTime) {
                this.clearanceTime = clearanceTime;
            }

            public void setCloseTime(String closeTime) {
                this.closeTime = closeTime;
            }

            public void setOpenTime(String openTime) {
                this.openTime = openTime;
            }
        }
    }
}
