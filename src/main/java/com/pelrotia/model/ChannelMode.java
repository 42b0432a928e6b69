/*
 * Holds one payment channel's id, type and order parameters, filled through setters. The list
 * activity reads type for the row label and params for the order.
 */
package com.pelrotia.model;

/**
 * 一个支付渠道：渠道号、类型和下单参数（该渠道的整段 JSON）。
 */
public class ChannelMode {

    private String id;
    private String type;
    /**
     * The list activity passes this string to SMParamUtil.Str2Map when the channel is tapped.
     */
    private String params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
