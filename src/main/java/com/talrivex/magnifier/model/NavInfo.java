package com.talrivex.magnifier.model;

/**
 * 导航信息
 */
public class NavInfo {
    /**
     * 导航标题
     */
   public String navTitle;
    /**
     * 操作按钮的descrition
     */
    public String navRightText;
    /**
     * 操作按钮的 icon url
     */
    public String navRightImg;
    /**
     * 操作按钮跳转链接
     */
    public String navRightUrl;
}
