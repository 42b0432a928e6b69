/*
 * Holds shared keys and values for the payment code: JSON field names such as flag, data, type and
 * RGBA, the error-message keys, and channel type names and numeric codes. SMPayUtil and
 * SMParamUtil read responses through these names.
 */
package com.pelrotia.util;

public class SMPUtil {
    public static String SDK_VER = "3.1.4";

    public static final String REQ_URL = "req_url";
    /**
     * First key SMParamUtil.getErrMsg checks; ERRORMESSAGE and then MESSAGE below are its
     * fallbacks, in that order.
     */
    public static final String ERR_MSG = "err_msg";
    public static String CODE_URL = "code_url";

    public static final String P_AMOUNT = "P_Amount";
    public static final String P_SUBJECT = "P_Subject";
    public static final String P_CHANNELID = "P_ChannelId";
    /**
     * LIST and LIST_DATA share the value "data": SMPayUtil reads the channel array with LIST and
     * passes the whole response to the channel list screen as an Intent extra under LIST_DATA.
     */
    public static final String LIST = "data";// list array
    public static final String LIST_DATA = "data";// list array


    public static final String ALIPAY = " alipaysdk";
    public static final String WECHAT = " wechatsdk";
    public static final String WECHATQR = "wechatqrh5";
    public static final String ALIPAYQR = "alipayqrh5";
    public static final String ALIPAYQRWEB = "alipayqrweb";
    public static final String WECHATQRWEB = "wechatqrweb";
    public static final int ALI = 6;
    public static final int WXA = 5;
    public static final int WXB = 10;

    public static final String ALIPAY_ = "alipay";
    public static final String ALIPAYWAP = "alipaywap";
    public static final String WECHAT_ = "wechat";
    public static final String WECHATSDK = "weixinsdk";
    public static final String WECHATQR_ = "wechatqr";
    public static final String ALIPAYQR_ = "alipayqr";
    public static final String WECHATWAP = "wechatwap";
    public static final String QUCIKWAP = "quickpay";
    public static final String ALIWAP = "__alipaywap";
    public static final String QUICKPAY = "quickpay";
    public static final String QUICKPAYQR = "quickpayqr";
    /**
     * Per-channel field; entries with an empty value are dropped by SMPayUtil.replaceNull, and
     * SMParamUtil.string2List reads the same key spelled out as a literal.
     */
    public static final String TYPE = "type";
    /**
     * Top-level response field, read only when exactly one channel is left and passed to
     * PayLauncher.
     */
    public static final String RGBA = "RGBA";
    public static final String ERRORMESSAGE = "errorMessage";
    public static final String MESSAGE = "message";
    /**
     * SMPayUtil treats an order as placed only when this field reads as the string "1".
     */
    public static final String FLAG = "flag";
    public static final String VALIDATE = "/updateRepeatOrder.do?";
    public static final String REQUESTURL = "requesturl";
    public static final String REQUESTTYPE = "3";
    public static final int REQUESTCODE = 10000;

}
