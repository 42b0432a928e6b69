// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reply envelope every app model reads: {code, msg, msgType, errparam, data}. It serves
 * model.newmodel.Response (data an object), ListResponse (data a list) and the D* replies.
 */
public final class Reply {

    public static final int OK = 200;
    /** The token is unknown or has been replaced by a newer login. */
    public static final int TOKEN_INVALID = 41022;

    private Reply() {
    }

    public static Map<String, Object> ok(Object data) {
        return envelope(OK, "成功", data);
    }

    public static Map<String, Object> fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    public static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("msgType", 0);
        reply.put("errparam", code == OK ? "" : msg);
        reply.put("data", data);
        return reply;
    }
}
