/*
 * Submits a futures buy order. buildParams flattens FuturesPayOrderData into form parameters plus
 * the token, and submit posts them through RequestBuilder2, routing the parsed response to
 * FuturesPayListener callbacks. A response counts as success only when it is non-null, reports
 * success and carries data; otherwise createError turns it into an error for the failure path.
 * After a success, if a query listener has been set, an OrderQueryPresenter queries the order's
 * status using the returned data.
 */
package com.talrivex.magnifier.presenter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

/**
 * 期货下单：POST /order/futures/buy 提交 FuturesPayOrderData，成功后用返回的订单号交给
 * OrderQueryPresenter 查询订单结果（设置了查询监听时）。
 */
public class FuturesPayPresenter {

    public interface FuturesPayListener {
        void onPayStart(Request<Response<FuturesPayResponse>> request);

        void onPaySuccess(Response<FuturesPayResponse> response);

        void onPayFailure(VolleyError error);
    }

    private final String token;
    private final FuturesPayOrderData orderData;
    /**
     * Optional; while it is null, a successful order is not followed by a status query.
     */
    private OrderQueryPresenter.OrderQueryListener<OrderStatus> orderQueryListener;

    public FuturesPayPresenter(String token, FuturesPayOrderData orderData) {
        this.token = token;
        this.orderData = orderData;
    }

    /**
     * Accepts a raw OrderQueryListener and assigns it unchecked to the OrderStatus-typed field.
     */
    public void setOrderQueryListener(OrderQueryPresenter.OrderQueryListener orderQueryListener) {
        this.orderQueryListener = orderQueryListener;
    }

    /**
     * 订单字段按 Gson 的字段名作为参数；优惠券只传 id，逗号分隔。
     */
    Map<String, Object> buildParams() {
        // A HashMap, so parameter order is not kept. The token goes in first, but an orderData
        // field that serializes as "token" would overwrite it.
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // Gson leaves out null fields by default, so an unset order field sends no parameter at
        // all.
        JsonObject json = new Gson().toJsonTree(orderData).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            // Numbers, strings and booleans become strings, so 2.5 is sent as "2.5". Nested
            // objects, and arrays other than couponIds, are dropped.
            if (value.isJsonPrimitive()) {
                params.put(entry.getKey(), value.getAsString());
            } else if ("couponIds".equals(entry.getKey()) && value.isJsonArray()) {
                StringBuilder ids = new StringBuilder();
                for (JsonElement coupon : value.getAsJsonArray()) {
                    // Each coupon must be a JSON object, and coupons without an id are skipped:
                    // ids 3, none and 7 give "3,7". An empty array gives an empty couponIds value.
                    JsonElement id = coupon.getAsJsonObject().get("id");
                    if (id != null && !id.isJsonNull()) {
                        if (ids.length() > 0) {
                            ids.append(',');
                        }
                        ids.append(id.getAsString());
                    }
                }
                params.put("couponIds", ids.toString());
            }
        }
        return params;
    }

    public void submit(final FuturesPayListener listener) {
        RequestBuilder2.create(ApiConfig.buildUrl("/order/futures/buy"))
                .method(Request.Method.POST)
                .params(buildParams())
                .type(new TypeToken<Response<FuturesPayResponse>>() {}.getType())
                .callback(new RequestBuilder2.RequestCallback<Response<FuturesPayResponse>>() {

                    @Override
                    public void onStart(Request request) {
                        if (listener != null) listener.onPayStart(request);
                    }

                    @Override
                    public boolean isValid(Response<FuturesPayResponse> response) {
                        // These checks ensure that onSuccess always sees non-null data, which it
                        // passes on to OrderQueryPresenter.
                        return response != null && response.isSuccess() && response.getData() != null;
                    }

                    @Override
                    public VolleyError createError(Response<FuturesPayResponse> response) {
                        // A null response becomes an EmptyDataError, and a non-null response that
                        // failed isValid becomes a ResponseError.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    @Override
                    public void onSuccess(Response<FuturesPayResponse> response) {
                        if (listener != null) listener.onPaySuccess(response);
                        // The query listener is read when the response arrives, so it only has to
                        // be set before then, not before submit.
                        if (orderQueryListener != null) {
                            new OrderQueryPresenter(token, response.getData()).queryStatus(orderQueryListener);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (listener != null) {
                            // Throwables that are not VolleyErrors are wrapped, so the listener
                            // always receives a VolleyError.
                            listener.onPayFailure(error instanceof VolleyError ? (VolleyError) error : new VolleyError(error));
                        }
                    }
                })
                .send();
    }
}
