package cn.bvin.lib.module.net.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cn.bvin Volley layer (an outside library no registry serves): the base request,
 * carrying its form parameters and delivering the parsed reply to its listener. A GET request puts
 * the parameters in the query string, any other method posts them as form fields.
 */
public abstract class VolleyRequest<T> extends Request<T> {

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Response.Listener<T> listener;

    public VolleyRequest(int method, String url, Map<String, ?> params, Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        super(method, withQuery(method, url, params), errorListener);
        this.listener = listener;
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    this.params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
    }

    private static String withQuery(int method, String url, Map<String, ?> params) {
        if (method != Method.GET || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            sb.append(sep).append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
            sep = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /** The form body; this library's callers log it without a try, so it declares no exception. */
    @Override
    public byte[] getBody() {
        if (params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Method, url and form parameters, for the log.
     */
    public String getRequestInfo() {
        String[] names = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
        int method = getMethod();
        String name = method >= 0 && method < names.length ? names[method] : String.valueOf(method);
        return name + " " + getUrl() + " " + params;
    }
}
