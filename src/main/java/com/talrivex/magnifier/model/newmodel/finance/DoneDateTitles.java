/*
 * Read-only pair of main and sub title strings describing when a withdrawal arrives.
 */
package com.talrivex.magnifier.model.newmodel.finance;

/**
 * 提现到账时间的标题
 */
public class DoneDateTitles {
    private String mainTitle;
    private String subTitle;

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
