/*
 * Setters only store their values, and only the title and cancel texts are read, by
 * ShareAction.open. The colour, shape and indicator settings change nothing in this stub.
 */
package com.umeng.socialize.shareboard;

/** Stand-in for the Umeng share SDK's share-board look (share is a service that is not rebuilt here). */
public class ShareBoardConfig {

    public static final int BG_SHAPE_NONE = 0;

    int menuItemBackgroundShape;
    int titleTextColor = 0xff333333;
    int shareboardBackgroundColor = 0xffffffff;
    int cancelButtonTextColor = 0xff333333;
    int cancelButtonBackground = 0xffeeeeee;
    int menuItemTextColor = 0xff333333;
    String titleText = "分享至";
    String cancelButtonText = "取消";
    boolean indicatorVisible = true;

    public void setMenuItemBackgroundShape(int shape) {
        this.menuItemBackgroundShape = shape;
    }

    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
    }

    public void setShareboardBackgroundColor(int color) {
        this.shareboardBackgroundColor = color;
    }

    public void setCancelButtonTextColor(int color) {
        this.cancelButtonTextColor = color;
    }

    public void setCancelButtonBackground(int color) {
        this.cancelButtonBackground = color;
    }

    public void setMenuItemTextColor(int color) {
        this.menuItemTextColor = color;
    }

    public void setTitleText(String text) {
        this.titleText = text;
    }

    public void setCancelButtonText(String text) {
        this.cancelButtonText = text;
    }

    public void setIndicatorVisibility(boolean visible) {
        this.indicatorVisible = visible;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }
}
