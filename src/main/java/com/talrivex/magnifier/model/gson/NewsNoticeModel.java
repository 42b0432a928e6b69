/*
 * Read-only holder for a list of news, notice and banner entries. The outer class only wraps the
 * list, and each nested entry carries an id, a title, a banner image and a detail address, all
 * strings that may be null.
 */
package com.talrivex.magnifier.model.gson;

import java.util.List;

/**
 * 新闻公告、横幅、弹窗广告
 */
public class NewsNoticeModel {
    private List<New> newsNoticeList;

    public List<New> getNewsNoticeList() {
        return newsNoticeList;
    }

    public static class New {
        private String id;
        private String title;
        private String middleBanner;    // 横幅图片
        private String fullUrl;         // 详情地址

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMiddleBanner() {
            return middleBanner;
        }

        public String getFullUrl() {
            return fullUrl;
        }
    }
}
