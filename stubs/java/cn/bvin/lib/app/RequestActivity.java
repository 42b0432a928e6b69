package cn.bvin.lib.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.bvin.lib.module.net.volley.RequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Stand-in for the cn.bvin request activity (an outside library no registry serves). Subclasses
 * build requests whose listener and error listener are the activity itself; addRequest reports the
 * start and queues the request, and the reply comes back through onRequestSuccess or
 * onRequestFailure. Requests still pending when the activity is destroyed are cancelled.
 */
public abstract class RequestActivity<T> extends FragmentActivity implements Response.Listener<T>,
        Response.ErrorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestManager.init(this);
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    public void parserIntent(Intent intent) {
    }

    public void initData() {
    }

    public void initViews(@LayoutRes int layoutId) {
        View contentView = getLayoutInflater().inflate(layoutId, null);
        setContentView(contentView);
        initViews(contentView);
    }

    public void initViews(View contentView) {
    }

    public void addRequest(Request<T> request) {
        onRequestStart(request);
        RequestManager.addRequest(request, this);
    }

    public void cancelRequest() {
        RequestManager.cancelAll(this);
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
