/*
 * Base class for quote receivers. The String callback parses the raw JSON with a shared Gson into
 * FuturesQuotaData and passes it to the typed callback, while malformed JSON goes to onError
 * instead. The typed callback and onError do nothing by default.
 */
package com.talrivex.magnifier.netty;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

/**
 * 期货行情推送的接收者。NettyClient 在主线程上把每条推送的原始 JSON 交给 onReceiveSingleData(String)，
 * 默认解析成 FuturesQuotaData 再交给 onReceiveSingleData(FuturesQuotaData)；需要原始数据的页面（图表）覆写前者。
 */
public abstract class NettyHandler {

    private static final Gson GSON = new Gson();

    public void onReceiveSingleData(String data) {
        FuturesQuotaData quotaData;
        try {
            quotaData = GSON.fromJson(data, FuturesQuotaData.class);
        } catch (JsonSyntaxException e) {
            onError("行情数据格式错误");
            return;
        }
        // Gson returns null for empty input, and that case calls neither callback.
        if (quotaData != null) {
            onReceiveSingleData(quotaData);
        }
    }

    public void onReceiveSingleData(FuturesQuotaData data) {
    }

    public void onError(String message) {
    }
}
