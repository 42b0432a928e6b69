/*
 * Fluent builder around GsonRequest: create gives a RequestFuture whose setters fill the method,
 * params, parse type and handlers, build wraps them in listeners that route the reply, and send
 * queues the request with RequestManager. A static list shared by all builders and guarded by
 * synchronizing on itself records flagged requests in flight. send consults and fills the list,
 * the reply and error listeners empty it, and reset cancels and clears it.
 */
package com.talrivex.magnifier.request;

import cn.bvin.lib.module.net.volley.GsonRequest;
import cn.bvin.lib.module.net.volley.RequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 第二套请求构造：RequestBuilder2.create(url).method(..).params(..).type(..).callback(..).send()。
 * <p>
 * 带 callback 时，解析后的返回先经 isValid 判断：通过交给 onSuccess，否则把 createError 给出的错误交给
 * onFailure；网络或解析失败也交给 onFailure。不带 callback 时交给 listener / errorListener。
 * <p>
 * flag(true) 的请求同一地址同时只发一个：前一个未结束时再发会被忽略。reset() 取消这些未结束的请求并清空记录。
 */
public class RequestBuilder2 {

    private static final List<FlaggedRequest> flaggedRequests = new ArrayList<>();

    private static class FlaggedRequest {
        final String url;
        final Request<?> request;

        FlaggedRequest(String url, Request<?> request) {
            this.url = url;
            this.request = request;
        }
    }

    public static RequestFuture create(String url) {
        return new RequestFuture(url);
    }

    /**
     * 取消所有未结束的 flag 请求。
     */
    public static void reset() {
        // Cancelled requests are also dropped from the list, so a flagged send to the same URL
        // right after reset goes out.
        synchronized (flaggedRequests) {
            for (FlaggedRequest flagged : flaggedRequests) {
                flagged.request.cancel();
            }
            flaggedRequests.clear();
        }
    }

    private static boolean isFlaggedPending(String url) {
        synchronized (flaggedRequests) {
            for (FlaggedRequest flagged : flaggedRequests) {
                // Matching is by exact URL string, so the same endpoint with other params still
                // counts as pending.
                if (flagged.url.equals(url)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static void finishFlagged(Request<?> request) {
        synchronized (flaggedRequests) {
            // Walks backwards so removing an entry does not shift the ones still to be checked;
            // entries are matched by identity, not by URL.
            for (int i = flaggedRequests.size() - 1; i >= 0; i--) {
                if (flaggedRequests.get(i).request == request) {
                    flaggedRequests.remove(i);
                }
            }
        }
    }

    public static class RequestFuture {

        private final String url;
        /**
         * POST unless method is called; flag starts false, so requests are not deduplicated by
         * default.
         */
        private int method = Request.Method.POST;
        private Map<String, ?> params;
        private Type type;
        private RequestCallback callback;
        private Response.Listener listener;
        private Response.ErrorListener errorListener;
        private boolean flag;

        RequestFuture(String url) {
            this.url = url;
        }

        public RequestFuture method(int method) {
            this.method = method;
            return this;
        }

        public RequestFuture params(Map<String, ?> params) {
            this.params = params;
            return this;
        }

        public RequestFuture type(Type type) {
            this.type = type;
            return this;
        }

        public <T> RequestFuture callback(RequestCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public RequestFuture listener(Response.Listener listener) {
            this.listener = listener;
            return this;
        }

        public RequestFuture errorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public RequestFuture flag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public Request build() {
            // One-slot array so the listeners, created before the request, can reach it later to
            // clear its flag entry.
            final Request[] holder = new Request[1];
            Response.Listener<Object> replyListener = new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    // The flag entry is cleared before any handler runs, so a handler that sends
                    // the same flagged URL again is not ignored.
                    finishFlagged(holder[0]);
                    if (callback != null) {
                        // With a callback, listener is never used even if set; the default isValid
                        // only rejects null.
                        if (callback.isValid(response)) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(callback.createError(response));
                        }
                    } else if (listener != null) {
                        listener.onResponse(response);
                    }
                }
            };
            Response.ErrorListener failureListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    finishFlagged(holder[0]);
                    if (callback != null) {
                        // Volley errors skip isValid and createError and go straight to onFailure.
                        callback.onFailure(error);
                    } else if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            };
            // Each build makes a new request; calling build alone neither queues it nor records a
            // flag entry.
            holder[0] = new GsonRequest<Object>(method, url, params, type, replyListener, failureListener);
            return holder[0];
        }

        public void send() {
            // Example: two flagged sends to one URL in a row; the first is recorded and queued,
            // the second returns here without building or calling onStart.
            if (flag && isFlaggedPending(url)) {
                return;
            }
            Request request = build();
            if (flag) {
                synchronized (flaggedRequests) {
                    flaggedRequests.add(new FlaggedRequest(url, request));
                }
            }
            // onStart runs before RequestManager queues the request.
            if (callback != null) {
                callback.onStart(request);
            }
            RequestManager.addRequest(request);
        }
    }

    /**
     * 请求各阶段的回调。
     */
    public static abstract class RequestCallback<T> {

        public void onStart(Request<T> request) {
        }

        /**
         * 返回是否算成功，默认不为空即成功。
         */
        public boolean isValid(T response) {
            return response != null;
        }

        /**
         * 不成功的返回转成的错误。
         */
        public VolleyError createError(T response) {
            // The message includes the reply's toString; for a null reply the text after the
            // prefix is "null".
            return new VolleyError("返回无效：" + response);
        }

        public void onSuccess(T response) {
        }

        public void onFailure(Throwable error) {
        }
    }
}
