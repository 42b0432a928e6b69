/*
 * Builds, but does not send, a POST to the futures trader list for one futures code; the caller
 * queues the returned request and gets the parsed reply through its own listeners.
 */
package com.talrivex.magnifier.presenter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.GoldStockTrader;

import cn.bvin.lib.module.net.volley.GsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取一个期货品种的交易方案（代理商配置）：/futures/trader/list {futuresCode} →
 * Response&lt;List&lt;GoldStockTrader&gt;&gt;。请求由调用方（RequestActivity.addRequest）发出。
 */
public class ProductRequestPresenter<T> {

    private final String futuresCode;

    public ProductRequestPresenter(String futuresCode) {
        this.futuresCode = futuresCode;
    }

    public Request<T> buildRequest(Response.Listener<T> listener, Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("futuresCode", futuresCode);
        // The parse type is fixed to Response<List<GoldStockTrader>> whatever T is, so T should be
        // that type for the listener to receive a matching object; each call builds a fresh
        // parameter map.
        return new GsonRequest<T>(Request.Method.POST, ApiConfig.buildUrl("/futures/trader/list"), params,
                new TypeToken<com.talrivex.magnifier.model.newmodel.Response<List<GoldStockTrader>>>() {}.getType(),
                listener, errorListener);
    }
}
