/*
 * Wraps the reply that lists teachers and their schedule. The outer code, message, message type
 * and error parameter sit beside a list of DataBean entries. Each entry holds a teacher id and
 * name, content, start and end times, and an open-time flag.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * Describtion:获取老师列表和日程表返回的数据的model
 */

public class TeacherInfoAndScheduleModel {

    private int code;
    private String msg;
    private int msgType;
    private String errparam;
    /**
     * The list may be null when the reply carries none, so check for null before iterating.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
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

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String content;
        /**
         * Start and end times are plain strings, so any ordering or overlap check needs parsing
         * outside this class.
         */
        private String endTime;
        /**
         * A primitive boolean, so an entry that lacks it reads false.
         */
        private boolean isOpenTime;
        private String startTime;
        private String teacherId;
        private String teacherName;

        public String getContent() {
            return content;
        }

        public String getEndTime() {
            return endTime;
        }

        /**
         * The getter name is built from the field name isOpenTime. Under JavaBeans naming, code
         * that maps properties by getter name sees the property as isOpenTime.
         */
        public boolean isIsOpenTime() {
            return isOpenTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        /**
         * This setter pairs with isIsOpenTime. Both keep the doubled prefix, so rename them
         * together or the property mapping splits.
         */
        public void setIsOpenTime(boolean isOpenTime) {
            this.isOpenTime = isOpenTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }
    }
}
