/*
 * Fetches five-level quote data for one futures type and, when repeating is on, fetches again a
 * set interval after each success. fetch posts the futures type and forwards results to a
 * QuotaListener. On success it schedules the next fetch through an Android Handler. A failure
 * schedules nothing, so the chain ends at the first failed fetch or once repeating is turned off.
 * startPolling only sets the flag and the interval and returns this; fetch still has to be called
 * to start the chain.
 */
package com.talrivex.magnifier.presenter;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.FiveLevelQuota;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

public class QuotaPoller {

    public static final long REFRESH_DELAY_MS = 500; // 刷新间隔

    public interface QuotaListener {
        void onStart(Request request);
        void onSuccess(Response<FiveLevelQuota> response);
        void onFailure(VolleyError error);
    }

    private String futuresType;
    /**
     * Read after each success, so setRepeating(false) stops the chain once the fetch already in
     * flight completes.
     */
    private boolean repeating;

    /**
     * Stays zero until it is set, in which case the next fetch is posted with no delay.
     */
    private long intervalMillis;

    public QuotaPoller(String futuresType) {
        this.futuresType = futuresType;
    }

    private void scheduleNext(long refreshDelay, final QuotaListener listener) {
        // The no-argument Handler binds to the Looper of the thread running onSuccess, which must
        // have one. The next fetch then runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetch(listener);
            }
        }, refreshDelay);
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void fetch( final QuotaListener listener ) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("futuresType", this.futuresType);

        RequestBuilder2.create(ApiConfig.buildUrl("/futuresquota/getNewCotsData"))
                .method(Request.Method.POST)
                .params(params)
                .type(new TypeToken<Response<FiveLevelQuota>>() {}.getType())
                .callback(new RequestBuilder2.RequestCallback<Response<FiveLevelQuota>>() {

                    public void onStart(Request request) {
                        if( listener != null ) listener.onStart(request);
                    }

                    public boolean isValid(Response<FiveLevelQuota> response) {
                        return (response != null
                                && response.isSuccess()
                                && response.getData() != null);
                    }

                    public VolleyError createError(Response<FiveLevelQuota> response) {
                        // A null response gets EmptyDataError; a non-null response that was
                        // rejected gets ResponseError.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    public void onSuccess(Response<FiveLevelQuota> response) {
                        if( listener != null ) listener.onSuccess(response);

                        // Only a success schedules the next fetch; the listener is notified before
                        // the schedule.
                        if (repeating) {
                            scheduleNext(intervalMillis, listener);
                        }
                    }

                    public void onFailure(Throwable error) {
                        VolleyError error2 = error instanceof VolleyError ? (VolleyError) error : new VolleyError(error);
                        // With no listener, the error is given to a SimpleErrorListener instead,
                        // so a failure is still passed on somewhere.
                        if( listener != null ) listener.onFailure(error2);
                        else new SimpleErrorListener(true).onErrorResponse(error2);
                    }

                })
                .send();
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    /**
     * Sends nothing by itself. For example, startPolling(1000).fetch(l) fetches now and then again
     * 1000 ms after each success.
     */
    public QuotaPoller startPolling(long millis) {
        setRepeating(true);
        setIntervalMillis(millis);

        return this;
    }
}
