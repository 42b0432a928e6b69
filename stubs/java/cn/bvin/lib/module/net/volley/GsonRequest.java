package cn.bvin.lib.module.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Stand-in for the cn.bvin Volley layer (an outside library no registry serves): parses the reply
 * body with Gson into the given type; a body that does not parse fails with a JsonParseError
 * holding the raw text.
 */
public class GsonRequest<T> extends VolleyRequest<T> {

    private static final Gson GSON = new Gson();

    private final Type type;

    public GsonRequest(int method, String url, Map<String, ?> params, Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        this.type = type;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        try {
            T result = GSON.fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new JsonParseError(json, e));
        }
    }
}
