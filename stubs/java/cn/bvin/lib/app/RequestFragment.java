package cn.bvin.lib.app;

import android.support.v4.app.Fragment;

import cn.bvin.lib.module.net.volley.RequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Stand-in for the cn.bvin request fragment (an outside library no registry serves): the fragment
 * twin of RequestActivity. With setCurrentRequest(true) a new request cancels the one still
 * pending, so only the latest reply arrives.
 */
public abstract class RequestFragment<T> extends Fragment implements Response.Listener<T>,
        Response.ErrorListener {

    private boolean currentRequestOnly;
    private Request<T> currentRequest;

    public void setCurrentRequest(boolean currentRequestOnly) {
        this.currentRequestOnly = currentRequestOnly;
    }

    public void addRequest(Request<T> request) {
        if (currentRequestOnly && currentRequest != null) {
            currentRequest.cancel();
        }
        currentRequest = request;
        onRequestStart(request);
        RequestManager.init(getActivity());
        RequestManager.addRequest(request, this);
    }

    @Override
    public void onDestroy() {
        RequestManager.cancelAll(this);
        super.onDestroy();
    }

    public void onRequestStart(Request<T> request) {
    }

    public void onRequestSuccess(T response) {
    }

    public void onRequestFailure(VolleyError error) {
    }

    @Override
    public void onResponse(T response) {
        onRequestSuccess(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onRequestFailure(error);
    }
}
