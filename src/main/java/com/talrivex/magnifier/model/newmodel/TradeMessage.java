/*
 * Read-only trade message: its text and creation date string, both null until filled by
 * reflection.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 交易消息
 */
public class TradeMessage {
    private String content;
    private String createDate;

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }
}
