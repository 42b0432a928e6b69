/*
 * Abstract base for screens that page through a POSTed list request and show the results in a
 * pull-to-refresh list. Subclasses supply the request settings, the adapter and any extra list
 * setup. onCreate reads the intent, builds the views and then sends the first request from
 * createRequestConfig. Every request carries pageNo and pageSize (always 10) on top of the
 * caller's parameters, and the url, parameters and response type are kept so later actions can
 * resend them with a new page number. The activity acts as both listener and error listener: a
 * start on page 1 clears the rows, success appends rows, and failure steps pageNo back when it is
 * above 1.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bvin.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.BaseListAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.miberio.magnifier.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * p2refresh的ListView/paginations分页
 */
public abstract class RequestListActivity<T> extends BaseActivity implements
        View.OnClickListener {

    protected TitleBar titleBar;
    /**
     * BaseListAdapter的ListView
     */
    protected PullToRefreshListView refreshListView;
    /**
     * BaseListAdapter
     */
    protected BaseListAdapter<T> adapter;
    /**
     * 数据集
     */
    protected List<T> dataList;
    /**
     * Title resource id; applied only when above 0.
     */
    protected int titleResId;
    /**
     * Title text, applied after titleResId, so it wins when both are set.
     */
    protected CharSequence title;
    public static final String KEY_REQUEST_PARAMS = "REQUEST_PARAMS";
    public static final String KEY_REQUEST_URL = "REQUEST_URL";
    public static final String KEY_RESPONSE_JSON_CLASS = "RESPONCES_JSON_CLASS";
    /**
     * Extra holding the title text that parserIntent reads.
     */
    private static final String KEY_TITLE = "TITLE";

    /**
     * RequestParams: 预留Key值,不可被覆盖
     */
    private static final String KEY_PAGE_NO = "pageNo";
    private static final String KEY_PAGE_SIZE = "pageSize";
    /**
     * Parameter:pageNo
     */
    protected int pageNo = 1;
    /**
     * Parameter:requestParams
     */
    private Map<String, Object> requestParams;

    /**
     * Last url passed to prepareRequest; sendRequest resends to it.
     */
    private String url;
    /**
     * Url from the intent, replaced by the config's url in onCreate when createRequestConfig
     * returns one.
     */
    private String requestUrl;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Set by requestData; sendRequest does nothing while it is null.
     */
    private Type responseType;
    private Map<String, Object> requestParamsMap;

    /**
     * 请求属性配置类
     */
    public class RequestConfig {

        private String url;
        private Map<String, Object> params;
        private Type type;

        /**
         * Holder returned by createRequestConfig: the relative url, the extra parameters and the
         * Gson response type.
         */
        public RequestConfig(String url, Map<String, Object> params,
                             Type type) {
            this.url = url;
            this.params = params;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public Type getType() {
            return type;
        }
    }

    protected abstract RequestConfig createRequestConfig();

    /**
     * 绑定ListView/PullToRefreshListView
     */
    protected abstract void bindListView(PullToRefreshListView refreshListView);

    /**
     * 设置Adapter
     */
    public void setAdapter(BaseListAdapter<T> listAdapter) {
        // Stored even before the views exist, so initViews can apply it then. There,
        // createAdapter's result replaces it.
        this.adapter = listAdapter;
        if (listAdapter != null) {
            if (refreshListView != null) {
                refreshListView.setAdapter(adapter);
            }
        }
    }

    protected abstract BaseListAdapter<T> createAdapter();

    /**
     * 设置ListView的Item监听器
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Same deferral as setAdapter: if the list view is not ready yet, initViews applies the
        // listener.
        this.itemClickListener = listener;
        if (listener != null) {
            if (refreshListView != null) {
                refreshListView.setOnItemClickListener(itemClickListener);
            }
        }
    }

    /**
     * Ends the refresh indicator, then appends the returned rows; a failed or empty response
     * leaves the list as it is.
     */
    public void handleResponse(Response<List<T>> response) {
        super.onRequestSuccess(response);
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
        if (response != null && response.isSuccess()) {
            if (response.getData() != null) {
                dataList.addAll(response.getData());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 组装分页参数并发起请求
     */
    protected void requestData(String url, Map<String, Object> params, Type type) {
        // A null type is reported through onRequestFailure, which also steps pageNo back.
        if (type == null) {
            onRequestFailure(new VolleyError("gson模型类不能为null"));
        } else {
            // Kept so sendRequest can repeat the request.
            responseType = type;

            prepareRequest(url, params);

            // The url is appended to ApiConfig's host, and this activity receives both the success
            // and the error callbacks.
            addRequest(new GsonRequest<>(Request.Method.POST, ApiConfig.getHost() + url,
                    requestParams, type, this, this));
        }
    }

    /**
     * 组装请求参数
     */
    private void prepareRequest(String url, Map<String, Object> params) {
        if (TextUtils.isEmpty(url)) {
            onRequestFailure(new VolleyError("请求地址为空"));
        }
        this.url = url;

        // 默认两个页码参数:
        Map<String, Object> requestParamsMap = new HashMap<>();
        // The page number is read from the field at call time, so the handlers only change pageNo
        // before calling sendRequest.
        requestParamsMap.put(KEY_PAGE_NO, pageNo);
        requestParamsMap.put(KEY_PAGE_SIZE, 10);

        if (params != null) {
            // Reserved keys are removed from the caller's map before merging, so they cannot
            // override the page values. When sendRequest passes back the previous requestParams,
            // this strips the old page number; for example, a stored pageNo of 2 is dropped and
            // replaced by the current 3.
            if (params.containsKey(KEY_PAGE_NO)) {
                params.remove(KEY_PAGE_NO);
            }
            if (params.containsKey(KEY_PAGE_SIZE)) {
                params.remove(KEY_PAGE_SIZE);
            }
            requestParamsMap.putAll(params);
        }
        this.requestParams = requestParamsMap;
    }

    /**
     * 按当前页码重新请求
     */
    private void sendRequest() {
        // Does nothing until a first requestData call with a non-null type has stored the
        // settings.
        if (responseType != null) {
            requestData(url, requestParams, responseType);
        }
    }

    /**
     * Init:data
     */
    @Override
    public void initData() {
        super.initData();
        // Created before initViews, so onRequestStart and handleResponse have a list to work on.
        dataList = new ArrayList<T>();
    }

    /**
     * Init:Ui
     */
    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // The layout must provide the titleBar, listview and empty ids.
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.brand_primary));
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        TextView empty = (TextView) findViewById(R.id.empty);
        refreshListView.setEmptyView(empty);
        empty.setOnClickListener(this);

        bindListView(refreshListView);

        // Titles set through setTitle before the bar existed are applied here.
        if (titleResId > 0) {
            titleBar.setTitle(titleResId);
        }
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
        if (adapter != null) {
            refreshListView.setAdapter(adapter);
        }
        if (itemClickListener != null) {
            refreshListView.setOnItemClickListener(itemClickListener);
        }
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // createAdapter's result replaces any adapter given through setAdapter. A null result
        // clears the field but leaves the earlier adapter on the view.
        adapter = createAdapter();
        if (adapter != null) {
            refreshListView.setAdapter(adapter);
        }

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                pageNo = 1;
                // Page 1 also makes onRequestStart clear the current rows.
                sendRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                pageNo = pageNo + 1;
                // For example, from pageNo 3 a pull-up sends page 4; if that fails,
                // onRequestFailure brings pageNo back to 3.
                sendRequest();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
            // Tapping the empty view reloads from page 1.
            case R.id.empty:
                // 空数据,点击重新加载
                pageNo = 1;
                sendRequest();
                break;
        }
    }

    /**
     * 生命周期：Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: intent fields first, then the data list, then the views, so the first
        // request's callbacks find both the list and the adapter.
        parserIntent(getIntent());//Intent属性解析
        initData();// 数据
        initViews(R.layout.activity_p2refresh_list);// Ui

        // No request is made if the subclass returns null.
        RequestConfig requestConfig = createRequestConfig();
        if (requestConfig != null) {
            requestUrl = requestConfig.getUrl();
            requestParamsMap = requestConfig.getParams();
            responseType = requestConfig.getType();

            // 请求数据
            requestData(requestUrl, requestParamsMap, responseType);
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        // Only load-more failures move the page back; for example, pageNo 4 becomes 3, while page
        // 1 stays 1.
        if (pageNo > 1) {
            // 加载更多失败,回退页码
            pageNo = pageNo - 1;
        }
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        // A request for page 1 clears the rows as soon as it starts, before the reply arrives.
        if (pageNo == 1) {
            if (dataList != null && adapter != null) {
                // 下拉刷新,重新加载数据
                dataList.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestSuccess(Object response) {
        // Unchecked cast: the type given to requestData must describe a Response holding a list of
        // T.
        handleResponse((Response<List<T>>) response);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // 解析Intent参数
        if (intent.hasExtra(KEY_TITLE)) {
            // parserIntent runs before initViews, so the title is only stored here and set onto
            // the bar there.
            title = intent.getStringExtra(KEY_TITLE);
        }
        if (intent.hasExtra(KEY_REQUEST_URL)) {
            requestUrl = intent.getStringExtra(KEY_REQUEST_URL);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Stores the id, and updates the bar only if it already exists.
        this.titleResId = titleId;
        if (titleResId > 0) {
            if (titleBar != null) {
                titleBar.setTitle(titleResId);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (!TextUtils.isEmpty(title)) {
            if (titleBar != null) {
                titleBar.setTitle(title);
            }
        }
    }
}
