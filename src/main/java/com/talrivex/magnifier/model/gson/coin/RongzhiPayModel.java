/*
 * Holds twelve string values, among them ids, goods details, posttime, totalPrice, sign and the
 * URLs bgRetUrl and rzfOrderUrl, each with a plain getter and setter. No method validates, parses
 * or links fields, so a value comes back exactly as it was set and any field never set stays null.
 */
package com.talrivex.magnifier.model.gson.coin;

public class RongzhiPayModel {

    private String appid;
    private String bgRetUrl;
    private String gid;
    private String goodsdetail;
    private String goodsname;
    private String id;
    private String orderidinf;
    private String ordertitle;
    /**
     * posttime is kept as raw text; no date parsing or time zone handling happens here.
     */
    private String posttime;
    private String rzfOrderUrl;
    /**
     * sign is stored as given and nothing here recomputes it, so changing another field through
     * its setter leaves sign as it was.
     */
    private String sign;
    /**
     * totalPrice is text, not a number, so formatting such as the count of decimal places is kept
     * exactly as set.
     */
    private String totalPrice;

    public String getAppid() {
        return appid;
    }

    public String getBgRetUrl() {
        return bgRetUrl;
    }

    public String getGid() {
        return gid;
    }

    public String getGoodsdetail() {
        return goodsdetail;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public String getId() {
        return id;
    }

    public String getOrderidinf() {
        return orderidinf;
    }

    public String getOrdertitle() {
        return ordertitle;
    }

    public String getPosttime() {
        return posttime;
    }

    public String getRzfOrderUrl() {
        return rzfOrderUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setBgRetUrl(String bgRetUrl) {
        this.bgRetUrl = bgRetUrl;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGoodsdetail(String goodsdetail) {
        this.goodsdetail = goodsdetail;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderidinf(String orderidinf) {
        this.orderidinf = orderidinf;
    }

    public void setOrdertitle(String ordertitle) {
        this.ordertitle = ordertitle;
    }

    public void setPosttime(String posttime) {
        this.posttime = posttime;
    }

    public void setRzfOrderUrl(String rzfOrderUrl) {
        this.rzfOrderUrl = rzfOrderUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

}
