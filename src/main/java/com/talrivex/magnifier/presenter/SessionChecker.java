/*
 * Base for status checks that post the session token to one path and store the result: a subclass
 * supplies the path, the Response<T> type and store. check builds the request through
 * RequestBuilder2 with a callback, so the reply is validated, stored and then passed on. Every
 * failure is first shown through SimpleErrorListener and then passed on. The callback given to
 * check may be null.
 */
package com.talrivex.magnifier.presenter;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器查询用户的一项状态（银行卡、身份证照片），成功时先存入 UserSession 再回调，流程同 TelephoneChecker。
 */
public abstract class SessionChecker<T> {

    /**
     * Built once with the token and reused by every check call, so each request sends the same
     * token.
     */
    private final Map<String, Object> params = new HashMap<>();
    private final String path;
    private final Type type;

    /**
     * type 为 Response&lt;T&gt; 的类型
     */
    protected SessionChecker(String token, String path, Type type) {
        params.put("token", token);
        this.path = path;
        this.type = type;
    }

    /**
     * 把查到的状态存入 UserSession
     */
    protected abstract void store(T data);

    /**
     * Sent without flag, so overlapping calls each go out; onStart reaches the caller before the
     * request is queued.
     */
    public void check(final RequestListener<Response<T>> callback) {
        RequestBuilder2.create(ApiConfig.buildUrl(path))
                .method(Request.Method.POST)
                .params(params)
                .type(type)
                .callback(new RequestBuilder2.RequestCallback<Response<T>>() {

                    @Override
                    public void onStart(Request request) {
                        if (callback != null) callback.onRequestStart(request);
                    }

                    // Example: a reply with isSuccess true but null data fails here and, being
                    // non-null, is turned into a ResponseError by createError.
                    @Override
                    public boolean isValid(Response<T> response) {
                        // Data must be non-null, because onSuccess passes getData() to
                        // UserSession.
                        return (response != null && response.isSuccess() && response.getData() != null);
                    }

                    @Override
                    public VolleyError createError(Response<T> response) {
                        // A null response gives EmptyDataError. Otherwise the server response is
                        // wrapped in ResponseError.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    @Override
                    public void onSuccess(Response<T> response) {
                        // The session is updated before the callback, so the callback sees the
                        // stored result.
                        store(response.getData());

                        if (callback != null) callback.onRequestSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Failures from a network error or from createError are already
                        // VolleyErrors; any other Throwable is wrapped so both listeners get a
                        // VolleyError.
                        VolleyError error2 = error instanceof VolleyError ? (VolleyError) error : new VolleyError(error);
                        // The error is always shown through SimpleErrorListener, whether or not a
                        // callback exists.
                        new SimpleErrorListener(true).onErrorResponse(error2);

                        if (callback != null) callback.onRequestFailure(error2);
                    }
                })
                .send();
    }
}
