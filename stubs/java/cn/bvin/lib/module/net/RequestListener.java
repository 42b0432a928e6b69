package cn.bvin.lib.module.net;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * Stand-in for the cn.bvin request callback (an outside library no registry serves): told when a
 * request starts, when its parsed reply arrives and when it fails.
 */
public interface RequestListener<T> {

    void onRequestStart(Request<T> request);

    void onRequestSuccess(T response);

    void onRequestFailure(VolleyError error);
}
