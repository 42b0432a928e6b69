/*
 * Response body for the usable cash coupon count, filled by Gson through field names that must
 * match the JSON keys; data wraps the count, and code and msg carry the server status.
 */
package com.miberio.magnifier.dto;

import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.wenen.miberio.lib_xandroid.dto.XDTO;

/**
 * 可用优惠券张数
 */
public class DUsefulCouponCount extends XDTO {
    private int code;
    private String msg;
    private int msgType;
    private String errparam;
    private Count data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getErrparam() {
        return errparam;
    }

    public Count getData() {
        return data;
    }
}
