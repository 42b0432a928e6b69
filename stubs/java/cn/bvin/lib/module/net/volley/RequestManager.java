package cn.bvin.lib.module.net.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Stand-in for the cn.bvin Volley layer (an outside library no registry serves): holds the one
 * Volley queue every request goes through. The application calls init(Context) at start.
 */
public final class RequestManager {

    private static RequestQueue requestQueue;

    private RequestManager() {
    }

    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            throw new IllegalStateException("RequestManager.init(Context) was not called");
        }
        return requestQueue;
    }

    public static void addRequest(Request<?> request) {
        getRequestQueue().add(request);
    }

    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        if (tag != null && requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
