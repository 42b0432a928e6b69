/*
 * Queries one of three kinds of entrust list using a commodity payment payload and reports the
 * result through a listener with its own method names. The entrust type code selects an endpoint
 * path. The payload's makeMap supplies the POST parameters, and the body is parsed as
 * Response<Wrapper<Entrust>>. A response is accepted on its success flag alone. An unknown type
 * code sends nothing and calls no listener method.
 */
package com.talrivex.magnifier.presenter;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

public class EntrustQuery {

    /**
     * Type codes accepted by queryEntrust; endpointFor maps each of them to its own endpoint path.
     */
    public static final int LIMIT_ENTRUST = 0;
    public static final int MARKET_ENTRUST = 1;
    public static final int BULLISH_BEARISH_ENTRUST = 2;

    private CommodityPayData commodityPayData;

    /**
     * Lifecycle of one query: onStart2 when the request starts, then exactly one of onSuccess2 or
     * onFailure2.
     */
    public interface EntrustListener {
        void onStart2(Request request);
        void onSuccess2(Response<Wrapper<Entrust>> response);
        void onFailure2(VolleyError error);
    }

    public EntrustQuery(CommodityPayData commodityPayData) {
        this.commodityPayData = commodityPayData;
    }

    /**
     * Returns null for any code other than the three constants, e.g. 3 gives null and queryEntrust
     * then stops.
     */
    private String endpointFor(int entrustType) {
        String endpoint = null;
        if (entrustType == MARKET_ENTRUST) {
            endpoint = "/cots/cots/queryMarketEntrust";
        } else if (entrustType == LIMIT_ENTRUST) {
            endpoint = "/cots/cots/queryLimitEntrust";
        } else if (entrustType == BULLISH_BEARISH_ENTRUST) {
            endpoint = "/cots/cots/bullishBearishEntrust";
        }
        return endpoint;
    }

    public void queryEntrust( int entrustType, final EntrustListener listener) {
        String endpoint = endpointFor(entrustType);
        // An unknown type returns silently, so the listener gets neither a start nor a failure
        // call for it.
        if (TextUtils.isEmpty(endpoint)) {
            return;
        }

        String url = ApiConfig.buildUrl(endpoint);

        // The parameter map is built from the payload at each query, not once at construction.
        RequestBuilder2.create(url)
                .method(Request.Method.POST)
                .params(commodityPayData.makeMap())
                .type(new TypeToken<Response<Wrapper<Entrust>>>() {}.getType())
                .callback(new RequestBuilder2.RequestCallback<Response<Wrapper<Entrust>>>() {

                    @Override
                    public void onStart(Request request) {
                        if( listener != null ) listener.onStart2(request);
                    }

                    @Override
                    public boolean isValid(Response<Wrapper<Entrust>> response) {
                        // Only the success flag is checked; a successful response with null data
                        // still goes to onSuccess2.
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError createError(Response<Wrapper<Entrust>> response) {
                        return new ResponseError(response);
                    }

                    @Override
                    public void onSuccess(Response<Wrapper<Entrust>> response) {
                        if( listener != null ) listener.onSuccess2(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if( listener != null ) {
                            // Non-Volley throwables are wrapped so onFailure2 always receives a
                            // VolleyError.
                            if (error instanceof VolleyError) {
                                listener.onFailure2((VolleyError) error);
                            } else {
                                listener.onFailure2(new VolleyError(error));
                            }
                        }
                    }

                })
                .send();
    }
}
