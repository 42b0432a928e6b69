/*
 * Holds a url string and an int jsEnable through plain accessors; jsEnable is an int, not a
 * boolean, and starts at 0.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DIntesmentUrl extends XDTO {
    private String url;
    private int jsEnable;

    public String getUrl() {
        return url;
    }

    public int getJsEnable() {
        return jsEnable;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJsEnable(int jsEnable) {
        this.jsEnable = jsEnable;
    }
}
