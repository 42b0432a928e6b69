/*
 * Error carrying a reply the server marked as failed; code and message come from that reply and
 * are null when it is null.
 */
package com.talrivex.magnifier.request;

import com.android.volley.VolleyError;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * 服务器返回了失败的结果（code 不是成功码），带着原始返回。
 */
public class ResponseError extends VolleyError {

    private final Response response;

    public ResponseError(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public Integer getCode() {
        return response != null ? response.getCode() : null;
    }

    /**
     * Replaces VolleyError's message with the server's msg text.
     */
    @Override
    public String getMessage() {
        return response != null ? response.getMsg() : null;
    }
}
