/*
 * Generic envelope for trade-server replies, mapping upper-case keys to a list of T plus adapter,
 * message, state and the TOKEN and HTTPTOKEN pair. CommodityUser.update reads those two tokens
 * from it after a trade login.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Wrapper<T> {

    @SerializedName("ADAPTER")
    private String adapter;

    @SerializedName("DATAS")
    private List<T> data;

    @SerializedName("HTTPTOKEN")
    private String httpToken;

    @SerializedName("MSG")
    private String message;

    @SerializedName("STATE")
    private String state;

    @SerializedName("TOKEN")
    private String token;

    public String getAdapter() {
        return adapter;
    }

    public List<T> getData() {
        return data;
    }

    public String getHttpToken() {
        return httpToken;
    }

    public String getMessage() {
        return message;
    }

    public String getState() {
        return state;
    }

    public String getToken() {
        return token;
    }


}
