/*
 * Read-only holder for the invite-sharing title, body text and link, each null until filled by
 * reflection.
 */
package com.talrivex.magnifier.model.gson;

/**
 * 邀请分享的标题、内容和链接
 */
public class PromoteInfoModel {
    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
