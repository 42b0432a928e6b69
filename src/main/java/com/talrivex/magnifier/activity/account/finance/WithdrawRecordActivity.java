/*
 * Lists the user's withdrawals in pages of 20, with pull-down to reload and pull-up to load more,
 * cancel in place and tap to open WithdrawDetailActivity. setupViews creates the records list that
 * the adapter shares, and setListeners wires the pull, cancel and row-click callbacks. onResume
 * calls reload, so each return to the screen starts again from page 1. pageNo is raised before a
 * next-page request and lowered again when that page fails or comes back empty, so the next
 * pull-up asks for the same page.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.WithdrawRecordAdapter;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.WithdrawalsRecordModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.FinancesQuerier;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;

public class WithdrawRecordActivity extends BaseActivity {

    private static final int layoutId = R.layout.activity_withdrawals_record;

    /**
     * Sent with every page request; the server decides how many rows actually come back.
     */
    private static final int pageSize = 20;
    /**
     * The page number starts at 1; every decrement is guarded by pageNo > 1, so it never drops
     * below 1.
     */
    private int pageNo = 1;
    private PullToRefreshListView refreshList;
    private ListView listView;
    private WithdrawRecordAdapter adapter;
    /**
     * The same list instance is given to the adapter in setupViews and again through setData.
     * reload clears it in place instead of replacing it, so the adapter keeps the same reference.
     */
    private ArrayList<WithdrawalsRecordModel> records;

    /**
     * Appends the requested page to records instead of replacing them; callers set pageNo before
     * calling (reload sets 1, pull-up adds one).
     */
    private void loadPage() {
        ProgressDialog.showProgress(this);
        new RequestBuilder<ArrayList<WithdrawalsRecordModel>>()
                .url(ApiConfig.buildUrl(ApiConfig.ApiURL.WITHDRAW_RECORDS))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("pageNo", pageNo)
                .addParam("pageSize", pageSize)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ArrayList<WithdrawalsRecordModel>>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ArrayList<WithdrawalsRecordModel>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ArrayList<WithdrawalsRecordModel>> response) {
                        // The pull-to-refresh indicator and the progress dialog are both cleared
                        // before the outcome is checked, so neither stays visible after a reply.
                        stopRefreshing();
                        ProgressDialog.dismissProgress();
                        if (response.isSuccess()) {
                            if (!response.getData().isEmpty()) {
                                SimpleLogger.log("tx", response.getData().toString());
                                records.addAll(response.getData());
                                adapter.setData(records);
                                adapter.notifyDataSetChanged();
                            } else if (pageNo > 1) {
                                pageNo--;
                            }
                        } else {
                            // A failed page is rolled back in the same way as an empty one, then
                            // the server message is shown.
                            if (pageNo > 1) {
                                pageNo--;
                            }
                            ToastUtil.show(response.getMsg());
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ProgressDialog.dismissProgress();
                stopRefreshing();
                // A network error also undoes the pull-up increment, keeping pageNo pointing at
                // the last page that loaded.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        }).build()
                .send(getRequestTag());
    }

    /**
     * position indexes into records, the same list the adapter shows; the row's button stays
     * disabled until a reply or an error arrives.
     */
    private void cancelWithdrawAt(String id, final int position, final TextView button) {
        ProgressDialog.showProgress(this);
        button.setEnabled(false);
        new RequestBuilder<Object>()
                .url(ApiConfig.buildUrl(ApiConfig.ApiURL.WITHDRAW_CANCEL))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("ioId", id)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                        ProgressDialog.dismissProgress();
                        button.setEnabled(true);
                        if (response.isSuccess()) {
                            new FinancesQuerier().query(null);
                            // Only the local model is marked with setWithdraw and the adapter
                            // refreshed; the list is not fetched again, so the other rows and
                            // pageNo stay as they are.
                            records.get(position).setWithdraw();
                            adapter.setData(records);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show("已审核，不能撤销");
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ProgressDialog.dismissProgress();
                button.setEnabled(true);
            }
        }).build()
                .send(getRequestTag());
    }

    private void stopRefreshing() {
        if (refreshList != null) {
            refreshList.onRefreshComplete();
        }
    }

    private void setListeners() {
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before loadPage so the request asks for the next page; loadPage's
                // empty, failure and error paths undo it.
                pageNo++;
                loadPage();
            }
        });
        adapter.setOnWithdrawListener(new WithdrawRecordAdapter.OnWithdrawListener() {
            @Override
            public void onWithdraw(String id, int position, TextView button) {
                cancelWithdrawAt(id, position, button);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WithdrawRecordActivity.this, WithdrawDetailActivity.class);
                // The row's model is read from the parent at the clicked position, and its id is
                // passed under "id", the key WithdrawDetailActivity reads.
                intent.putExtra("id", ((WithdrawalsRecordModel) parent.getItemAtPosition(position)).getId());
                startActivity(intent);
            }
        });
    }

    private void reload() {
        // records is null only before setupViews runs; otherwise it is cleared so the reloaded
        // first page is not appended to old rows.
        if (records != null && !records.isEmpty()) {
            records.clear();
        }
        pageNo = 1;
        loadPage();
    }

    private void setupViews() {
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_withdrawals_record);
        listView = refreshList.getRefreshableView();
        // BOTH enables the two pull directions that the OnRefreshListener2 above handles: reload
        // on pull-down, next page on pull-up.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        records = new ArrayList<>();
        adapter = new WithdrawRecordAdapter(this, records);
        listView.setAdapter(adapter);

        // The inflated empty layout is shown by the pull-to-refresh view while the adapter has no
        // rows, for example after an empty first page.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_withdrawals_empty, null, false);
        refreshList.setEmptyView(emptyView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setupViews();
        // setListeners depends on refreshList, listView and adapter, which setupViews creates, so
        // it must run after it.
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first start, which is why onCreate sends no request itself; coming
        // back from the detail screen reloads from page 1 and picks up changed statuses.
        reload();
    }
}
