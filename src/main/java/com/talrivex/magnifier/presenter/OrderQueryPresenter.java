/*
 * Polls the status of orders created by a futures payment until one succeeds, the orders settle as
 * failed, or a time limit passes. queryStatus posts the token, fund type and order id string, and
 * stores the listener in a field. A response counts as success as soon as any order in its list
 * reports success. Otherwise createError reduces the list to a FinalOrderError. onFailure then
 * either reports a final failure or calls checkTimeout, which sends the next query while the time
 * since construction is within the limit, and calls onOrderQueryTimeout once it is exceeded. The
 * next query is sent from inside the failure callback, with no delay between attempts.
 */
package com.talrivex.magnifier.presenter;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderQueryPresenter {

    /**
     * 订单结果查询监听
     */
    public interface OrderQueryListener<T> {
        void onOrderQueryStart(Request<Response<List<T>>> request);
        void onOrderQuerySuccess(Response<List<T>> response);
        void onOrderQueryFailure(VolleyError error);
        /**
         * Called instead of a failure when orders are still not settled once the time limit has
         * passed.
         */
        void onOrderQueryTimeout();
    }

    /**
     * Replaced on every queryStatus call; checkTimeout passes it back in, so follow-up queries
     * keep reporting to the most recent listener.
     */
    private OrderQueryListener<OrderStatus> listener;

    private String token;
    /** 资金类型 */
    private String fundType;
    /** 下单接口返回的futuredOrderIdsStr */
    private String futuredOrderIdsStr;

    /**
     * Built for a response in which no order succeeded. finalFailed is true only when at least one
     * order failed and none is waiting; an empty list gives false.
     */
    public class FinalOrderError extends VolleyError {

        boolean finalFailed;
        public FinalOrderError(boolean finalFailed) {
            this.finalFailed = finalFailed;
        }

        public boolean isFinalFailed() {
            return finalFailed;
        }

        /**
         * Plain negation of finalFailed, so a list with no failed and no waiting orders also
         * counts as waiting and keeps the polling going.
         */
        public boolean isWait() {
            return !finalFailed;
        }
    }

    /**
     * Set once in the constructor. Time spent before the first queryStatus call therefore counts
     * against the limit.
     */
    private long startTime;

    /**
     * Default limit copied into timeout; setTimeoutMillis overrides it for this instance only.
     */
    private static final long timeoutMillis = 5000;
    private long timeout;

    public OrderQueryPresenter(String token, String fundType, String futuredOrderIdsStr) {
        this.token = token;
        this.fundType = fundType;
        this.futuredOrderIdsStr = futuredOrderIdsStr;
        this.startTime = System.currentTimeMillis();
        this.timeout = timeoutMillis;
    }

    public OrderQueryPresenter(String token, FuturesPayResponse payResponse) {
        this(token, payResponse.getFundType().toString(), payResponse.getFuturedOrderIdsStr());
    }

    private void checkTimeout() {
        // The comparison is strict. Started at 1000 with the default limit, a check at 6000 gives
        // 5000, which is not greater than 5000, so one more query goes out; a check at 6001 times
        // out.
        if (startTime > 0 && System.currentTimeMillis() - startTime > timeout) {
            if (this.listener != null) this.listener.onOrderQueryTimeout();
        } else {
            queryStatus(this.listener);
        }
    }

    /**
     * Takes effect at the next checkTimeout, so it may also be changed while polling is under way.
     */
    public void setTimeoutMillis(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public void queryStatus(OrderQueryListener<OrderStatus> listener) {
        this.listener = listener;

        String url = ApiConfig.getHost() + "/order/futures/orderStatus";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", this.token);
        params.put("fundType", this.fundType);
        params.put("futuredOrderIdsStr", this.futuredOrderIdsStr);

        RequestBuilder2.create(url)
                .method(Request.Method.POST)
                .params(params)
                .type(new TypeToken<Response<List<OrderStatus>>>() {}.getType())
                .callback(new RequestBuilder2.RequestCallback<Response<List<OrderStatus>>>() {

                    @Override
                    public void onStart(Request request) {
                        if (listener != null) listener.onOrderQueryStart(request);
                    }

                    @Override
                    public boolean isValid(Response<List<OrderStatus>> response) {
                        // The response's own success flag is not checked; validity rests on the
                        // per-order statuses alone.
                        return (response != null
                                && response.getData() != null
                                && isOrderSuccess(response));
                    }

                    private boolean isOrderSuccess(Response<List<OrderStatus>> response) {
                        // One successful order is enough, e.g. a list of [failed, success] is
                        // accepted as a whole.
                        for (OrderStatus orderStatus : response.getData()) {
                            if (orderStatus != null && orderStatus.isSuccess()) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public VolleyError createError(Response<List<OrderStatus>> response) {
                        VolleyError error;
                        if (response == null) {
                            error = new VolleyError("response is null");
                        } else if (response.getData() == null) {
                            error = new ResponseError(response);
                        } else {
                            // Traces: [fail, null] gives true; [fail, wait] sets true, then the
                            // wait resets it to false and breaks; [] stays false.
                            boolean finalOrderError = false;
                            for (OrderStatus orderStatus: response.getData()) {
                                if (orderStatus == null) {
                                    continue;
                                }
                                if (orderStatus.isFail()) {
                                    finalOrderError = true;
                                    // The loop continues after a failure so that a waiting order
                                    // later in the list can still reset the flag.
                                    continue;
                                }
                                // a waiting order keeps the query going
                                if (orderStatus.isWait()) {
                                    finalOrderError = false;
                                    break;
                                }
                            }
                            error = new FinalOrderError(finalOrderError);
                        }
                        return error;
                    }

                    @Override
                    public void onSuccess(Response<List<OrderStatus>> response) {
                        if (listener != null) listener.onOrderQuerySuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (listener != null) {
                            if (error instanceof VolleyError) {
                                // FinalOrderError extends VolleyError, so it has to be tested
                                // inside this branch, before the generic VolleyError case.
                                if (error instanceof FinalOrderError) {
                                    FinalOrderError finalOrderError = (FinalOrderError) error;
                                    if (finalOrderError.isFinalFailed()) {
                                        listener.onOrderQueryFailure((FinalOrderError) error);
                                    } else if (finalOrderError.isWait()) {
                                        // Because isWait is the negation of isFinalFailed, every
                                        // non-final FinalOrderError lands here and triggers the
                                        // timeout check or the next query.
                                        checkTimeout();
                                    }
                                } else {
                                    // Network errors, parse errors and ResponseError end the
                                    // polling at once, without another attempt.
                                    listener.onOrderQueryFailure((VolleyError) error);
                                }
                            } else {
                                listener.onOrderQueryFailure(new VolleyError(error));
                            }
                        }

                        // Logged after every failure, even when no listener is set.
                        Log.d("RequestLOG", "OrderQuery: notifyCurrentRequestComplete");
                    }
                })
                .send();
    }
}
