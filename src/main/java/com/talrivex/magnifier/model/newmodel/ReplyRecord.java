/*
 * Read-only feedback history. The outer class wraps a list of entries, each holding the submitted
 * text and time plus any reply and its time. A separate nested class carries only an unread-reply
 * count.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * 意见反馈的回复记录
 */
public class ReplyRecord {
    private List<ReplyRecordEntity> onlist;

    public List<ReplyRecordEntity> getOnlist() {
        return onlist;
    }

    public static class ReplyRecordEntity {
        private String content;     // 反馈内容
        private String subTime;     // 提交时间
        private String message;     // 回复内容
        private String answerTime;  // 回复时间
        private boolean haveReply;

        public String getContent() {
            return content;
        }

        public String getSubTime() {
            return subTime;
        }

        public String getMessage() {
            return message;
        }

        public String getAnswerTime() {
            return answerTime;
        }

        public boolean isHaveReply() {
            return haveReply;
        }
    }

    /**
     * 未读回复条数
     */
    public static class ReplyRecordIsRead {
        private int count;

        /**
         * Any positive count means there are unread replies; zero or a negative value reads as
         * none.
         */
        public boolean hasUnreadReplies() {
            return count > 0;
        }
    }
}
