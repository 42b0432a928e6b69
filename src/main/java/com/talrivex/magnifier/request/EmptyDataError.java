/*
 * Error for a reply without data; the message is fixed and the reply, which may be null, is kept
 * for callers to inspect.
 */
package com.talrivex.magnifier.request;

import com.android.volley.VolleyError;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * 服务器没有返回数据（返回为空或 data 为空）。
 */
public class EmptyDataError extends VolleyError {

    private final Response response;

    public EmptyDataError(Response response) {
        super("没有数据");
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
