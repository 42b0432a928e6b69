/*
 * Holds server-controlled view switches as one shared instance. getInstance returns the current
 * object, and fetchViewDisplay requests new switches and, on success, replaces the whole instance
 * with the parsed one. Until a fetch succeeds, every switch is "0".
 */
package com.talrivex.magnifier.model.newmodel;

import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;

/**
 * 服务器端控制视图显示隐藏的开关（"1" 显示）：支付宝充值、清仓、K 线、持仓。
 * 没取到之前全部为 "0"
 */
public class ViewDisplay {

    /**
     * Not final, because a successful fetch swaps in a new object; a caller holding an earlier
     * reference keeps seeing the old values.
     */
    private static ViewDisplay instance = new ViewDisplay();

    /**
     * Gson builds instances through the implicit no-arg constructor, so a key missing from the
     * response keeps "0", while a key sent as JSON null is set to null.
     */
    private String alipay = "0";
    private String clear = "0";
    private String kline = "0";
    private String cots = "0";

    public static ViewDisplay getInstance() {
        return instance;
    }

    /**
     * 请求开关，成功后替换当前的开关
     */
    public static void fetchViewDisplay() {
        new RequestBuilder<Response<ViewDisplay>>()
                .url(ApiConfig.buildUrl("/user/sys/getViewDisplay"))
                .type(new TypeToken<Response<ViewDisplay>>() {
                }.getType())
                .listener(new Listener<Response<ViewDisplay>>() {
                    @Override
                    public void onResponse(Response<ViewDisplay> response) {
                        // A failed or empty response leaves the current instance untouched,
                        // whether it holds the defaults or the last good fetch.
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            instance = response.getData();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .build()
                .send();
    }

    public String getAlipay() {
        return alipay;
    }

    public String getClear() {
        return clear;
    }

    public String getKline() {
        return kline;
    }

    public String getCots() {
        return cots;
    }
}
