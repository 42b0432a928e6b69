package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's web-page media (share is a service that is not rebuilt here). */
public class UMWeb {

    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
