/*
 * Response body for opening the points account, filled by Gson through the field names, so each
 * name must match its JSON key; data holds the points granted.
 */
package com.miberio.magnifier.dto;

import com.talrivex.magnifier.model.gson.coin.ScoreModel;
import com.wenen.miberio.lib_xandroid.dto.XDTO;

/**
 * 开通积分账户的结果，data 为获得的积分
 */
public class DOpenScoreAcc extends XDTO {
    private int code;
    private String msg;
    private int msgType;
    private String errparam;
    private ScoreModel data;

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

    public ScoreModel getData() {
        return data;
    }
}
