/*
 * Lists the logged-in user's reply records in a pull-to-refresh list, 20 rows per page. onCreate
 * builds the list, installs the pull handlers, loads page 1 and sends a separate count request.
 * Pull-down clears the rows and reloads page 1, while pull-up asks for the page after the stored
 * one. loadRecords appends any rows returned and moves the stored page number only when rows came
 * back. Each path through loadRecords ends the refresh indicator.
 */
package com.talrivex.magnifier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.ReplyRecordAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.ToastUtil;

import java.util.ArrayList;

public class ReplyRecordActivity extends BaseActivity {

    private PullToRefreshListView refreshList;

    private ListView listView;
    private ReplyRecordAdapter recordAdapter;

    private ArrayList<ReplyRecord.ReplyRecordEntity> records;

    /**
     * Last page that returned rows; pull-up requests the one after it.
     */
    private int pageNo = 1;

    /**
     * Sent only when logged in, carrying the session token; errors go to the default error
     * listener.
     */
    private void requestReplyCount() {
        if (UserSession.getInstance().isLoggedIn()) {
            RequestBuilder<Object> builder = new RequestBuilder<Object>();
            builder.url(ApiConfig.buildUrl(ApiConfig.ApiURL.REPLY_RECORD_COUNT))
                    .addParam("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<Object>() {
            }.getType()).listener(new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                }
            }).errorListener(new SimpleErrorListener()).build().send(getRequestTag());
        }
    }

    /**
     * When not logged in, it only ends the refresh indicator.
     */
    private void loadRecords(final int pageNo, int pageSize) {
        if (UserSession.getInstance().isLoggedIn()) {

            RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<ReplyRecord>> builder = new RequestBuilder<>();
            builder.url(ApiConfig.buildUrl(ApiConfig.ApiURL.REPLY_RECORD_LIST))
                    .addParam("token", UserSession.getInstance().getToken())
                    .addParam("page", pageNo)
                    .addParam("rows", pageSize)
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ReplyRecord>>() {
            }.getType()).listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ReplyRecord>>() {
                @Override
                public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ReplyRecord> response) {
                    // The indicator is stopped before the result is checked, so it also ends on an
                    // unsuccessful response.
                    stopRefreshing();
                    if (response.isSuccess()) {
                        ReplyRecord record = response.getData();
                        // For example, at pageNo 2 a pull-up asks for page 3. If page 3 is empty,
                        // pageNo stays 2 and the list is unchanged, so the next pull-up asks for
                        // page 3 again.
                        if (record.getOnlist() != null && !record.getOnlist().isEmpty()) {
                            ReplyRecordActivity.this.pageNo = pageNo;
                            // Rows are appended, so page 1 relies on the pull-down handler having
                            // cleared the list first.
                            records.addAll(record.getOnlist());
                            recordAdapter.setItems(records);
                            recordAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Unsuccessful responses show the server's message.
                        ToastUtil.show(response.getMsg());
                    }
                }
            }).errorListener(new SimpleErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // The error path also ends the indicator after the default handling.
                    stopRefreshing();
                }
            }).build().send(getRequestTag());
        } else {
            stopRefreshing();
        }
    }

    private void setupRefresh() {
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset and clear before reloading, so the new page 1 rows do not follow the old
                // ones.
                pageNo = 1;
                if (!records.isEmpty()) {
                    records.clear();
                    recordAdapter.notifyDataSetChanged();
                }
                loadRecords(pageNo, 20);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is requested; the page number advances only once that page
                // returns rows.
                loadRecords(pageNo + 1, 20);
            }
        });
    }

    private void initList() {
        setContentView(R.layout.activity_reply_record);

        refreshList = (PullToRefreshListView) findViewById(R.id.pulllist_reply_record);
        // BOTH enables both pull-down and pull-up.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recordAdapter = new ReplyRecordAdapter(this, records);
        listView.setAdapter(recordAdapter);
    }

    private void stopRefreshing() {
        // Guards calls made before initList has found the view.
        if (refreshList != null) {
            refreshList.onRefreshComplete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initList();

        // Must exist before any pull handler or loadRecords response touches it.
        records = new ArrayList<>();

        setupRefresh();
        // The first load uses page 1 from the field's default.
        loadRecords(pageNo, 20);
        requestReplyCount();
    }

}
