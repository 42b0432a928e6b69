/*
 * Holds a response envelope: an int code and msgType, msg and errparam strings, and a data payload
 * kept as a raw Gson JsonObject. The nested DataBean and its WeixinsdkBean describe a typed layout
 * for such a payload, with channel ids, an RGBA string, a subject and amount, and a block of order
 * and signing values. The outer class never converts data into them, so typed access needs a
 * separate conversion of the JsonObject onto DataBean.
 */
package com.talrivex.magnifier.model.gson.coin;

import com.google.gson.JsonObject;

import java.util.List;

public class ShoumiPayModel {

    /**
     * code and msgType are primitive ints, so a value never set reads as 0, not null, and a caller
     * cannot tell an absent code from an explicit 0.
     */
    private int code;
    private int msgType;
    private String msg;
    /**
     * data stays an untyped JsonObject, so its keys are checked only when a caller reads them;
     * until set, this field is null and getData returns null.
     */
    private JsonObject data;
    private String errparam ;

    public String getErrparam() {
        return errparam;
    }


    public void setErrparam(String errparam) {
        this.errparam = errparam;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    /**
     * Typed view of a payload; no field of the outer class has this type, so instances exist only
     * where code builds them, for example from the data object.
     */
    public static class DataBean {

        private String RGBA;
        /**
         * channelIds holds boxed Integers, so an entry can be null, and the list itself is null
         * until set.
         */
        private List<Integer> channelIds;
        private WeixinsdkBean weixinsdk;


        public List<Integer> getChannelIds() {
            return channelIds;
        }

        public void setChannelIds(List<Integer> channelIds) {
            this.channelIds = channelIds;
        }

        public String getRGBA() {
            return RGBA;
        }

        public void setRGBA(String RGBA) {
            this.RGBA = RGBA;
        }


        public WeixinsdkBean getWeixinsdk() {
            return weixinsdk;
        }

        public void setWeixinsdk(WeixinsdkBean weixinsdk) {
            this.weixinsdk = weixinsdk;
        }

        /**
         * Field names use underscores and a P_ prefix; if Gson binds this class with default
         * naming, JSON keys must match these names exactly, so renaming a field changes which key
         * fills it.
         */
        public static class WeixinsdkBean {

            private String attach;
            private String services;
            private String charset;
            private String mch_id;
            private String nonce_str;
            private String out_trade_no;
            private String total_fee;
            private String sign;
            private String version;
            private String sign_type;

            private String status;
            private String token_id;

            private String P_UserId;
            private String P_OrderId;
            private String P_ChannelId;
            private String SMVersion;

            public String getAttach() {
                return attach;
            }

            public void setAttach(String attach) {
                this.attach = attach;
            }

            public String getServices() {
                return services;
            }

            public void setServices(String services) {
                this.services = services;
            }

            public String getCharset() {
                return charset;
            }

            public void setCharset(String charset) {
                this.charset = charset;
            }

            public String getMch_id() {
                return mch_id;
            }

            public void setMch_id(String mch_id) {
                this.mch_id = mch_id;
            }

            public String getNonce_str() {
                return nonce_str;
            }

            public void setNonce_str(String nonce_str) {
                this.nonce_str = nonce_str;
            }

            public String getOut_trade_no() {
                return out_trade_no;
            }

            public void setOut_trade_no(String out_trade_no) {
                this.out_trade_no = out_trade_no;
            }


            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getSign_type() {
                return sign_type;
            }

            public void setSign_type(String sign_type) {
                this.sign_type = sign_type;
            }


            public String getTotal_fee() {
                return total_fee;
            }

            public void setTotal_fee(String total_fee) {
                this.total_fee = total_fee;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getToken_id() {
                return token_id;
            }

            public void setToken_id(String token_id) {
                this.token_id = token_id;
            }

            public String getP_UserId() {
                return P_UserId;
            }

            /**
             * The parameter is p_UserId with a lowercase p, so the bare assignment reaches the
             * field P_UserId; naming the parameter P_UserId would shadow the field and turn this
             * into a self-assignment.
             */
            public void setP_UserId(String p_UserId) {
                P_UserId = p_UserId;
            }

            public String getP_OrderId() {
                return P_OrderId;
            }

            /**
             * Same as setP_UserId: the lowercase parameter name keeps the bare assignment pointing
             * at the field.
             */
            public void setP_OrderId(String p_OrderId) {
                P_OrderId = p_OrderId;
            }

            public String getP_ChannelId() {
                return P_ChannelId;
            }

            /**
             * The lowercase parameter name keeps the bare assignment pointing at the field
             * P_ChannelId.
             */
            public void setP_ChannelId(String p_ChannelId) {
                P_ChannelId = p_ChannelId;
            }

            public String getSMVersion() {
                return SMVersion;
            }

            public void setSMVersion(String SMVersion) {
                this.SMVersion = SMVersion;
            }
        }

        /**
         * P_Subject and P_Amount sit after the nested class but are fields of DataBean, read
         * through getP_Subject and getP_Amount on a DataBean instance.
         */
        private String P_Subject;
        private String P_Amount;

        public String getP_Subject() {
            return P_Subject;
        }

        /**
         * Relies on the lowercase parameter name, as the WeixinsdkBean setters do; a parameter
         * named P_Subject would leave the field unchanged.
         */
        public void setP_Subject(String p_Subject) {
            P_Subject = p_Subject;
        }

        public String getP_Amount() {
            return P_Amount;
        }

        public void setP_Amount(String p_Amount) {
            P_Amount = p_Amount;
        }
    }
}
