/*
 * Fetches the trading status list for one commodity and hands the parsed TradeInfo to a listener.
 * TradeInfo is the whole body, not wrapped in Response. A result is accepted when its code field
 * equals 200 and it carries data. Start, success and failure are forwarded to the listener
 * whenever the listener is not null.
 */
package com.talrivex.magnifier.presenter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.gson.TradeInfo;
import com.talrivex.magnifier.request.RequestBuilder2;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TradeStatusFetcher {

    /**
     * Boxed, so it can be null. String.valueOf then sends the text "null" as the commodityId
     * parameter.
     */
    private Integer commodityId;

    public interface TradeInfoListener {
        void onStart(Request<TradeInfo> request);
        void onSuccess(TradeInfo tradeInfo);
        void onFailure(VolleyError error);
    }

    public TradeStatusFetcher(Integer commodityId) {
        this.commodityId = commodityId;
    }

    public void fetchStatus(final TradeInfoListener listener) {

        String finalUrl = ApiConfig.getHost() + "/market/info/get-trading-status-list";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("commodityId", String.valueOf(commodityId));

        // The TypeToken here captures TradeInfo itself, so the body is parsed straight into it.
        Type responseType = new TypeToken<TradeInfo>() {
        }.getType();

        RequestBuilder2.create(finalUrl)
                .method(Request.Method.POST)
                .params(params)
                .type(responseType)
                .callback(new RequestBuilder2.RequestCallback<TradeInfo>() {

                    @Override
                    public void onStart(com.android.volley.Request request) {
                        if( listener != null ) listener.onStart(request);
                    }

                    @Override
                    public boolean isValid(TradeInfo response) {
                        // 200 is compared with the code field inside the body, not with the HTTP
                        // status.
                        return (response != null
                                && response.getCode() == 200
                                && response.getData() != null);
                    }

                    @Override
                    public VolleyError createError(TradeInfo response) {
                        VolleyError error = null;

                        return error;
                    }

                    @Override
                    public void onSuccess(TradeInfo tradeInfo) {
                        if( listener != null ) listener.onSuccess(tradeInfo);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if( listener != null ) {
                            // Non-Volley throwables are wrapped so onFailure always receives a
                            // VolleyError.
                            if( error instanceof VolleyError ) listener.onFailure((VolleyError) error);
                            else listener.onFailure(new VolleyError(error));
                        }
                    }

                })
                .send();
    }
}
