/*
 * Holds one message's id, title, order, creation and update dates and content, all as strings,
 * exposed through getters only.
 */
package com.talrivex.magnifier.model.gson;

/**
 * 消息详情
 */
public class MessageInfoModel {

    private String id;
    private String title;
    /**
     * Kept as a string, and nothing here converts it to a number.
     */
    private String order;
    private String createDate;
    private String updateDate;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOrder() {
        return order;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getContent() {
        return content;
    }
}
