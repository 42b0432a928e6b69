package cn.bvin.lib.module.net.volley;

import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Stand-in for the cn.bvin Volley layer (an outside library no registry serves): a GsonRequest
 * that always posts its parameters as form fields.
 */
public class PostRequest<T> extends GsonRequest<T> {

    public PostRequest(String url, Map<String, ?> params, Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(Method.POST, url, params, type, listener, errorListener);
    }
}
