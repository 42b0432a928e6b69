/*
 * Read-only serializable article record with id, title, summary and banner URL. No code here
 * assigns the fields, so their values can only be set from outside this class.
 */
package com.talrivex.magnifier.model.newmodel.information;

import java.io.Serializable;

/**
 * 投资学堂文章
 */
public class Article implements Serializable {
    private int id;
    private String title;
    private String summary;
    private String bannerUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
