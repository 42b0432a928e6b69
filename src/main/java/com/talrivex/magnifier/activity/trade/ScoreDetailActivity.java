/*
 * Shows the user's score balance from the session and a paged list of score flow records loaded
 * over HTTP. requestFlowPage sends the current pageNo, and responseHandler parses the JSON reply
 * on the main thread and appends or, after a pull-down, replaces the list. pageNo is moved forward
 * before each request and committed only when the server answers with code 200; otherwise it rolls
 * back to loadedPageNo. The refresh listener, requestFlowPage and responseHandler share pageNo,
 * loadedPageNo and reloading, and initData must run before the first response so flows and
 * flowAdapter exist.
 */
package com.talrivex.magnifier.activity.trade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.FundsFlowAdapter;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.finance.FundsFlow;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.GsonHelper;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("unused")
public class ScoreDetailActivity extends BaseActivity {

    private TextView scoreText;
    private TextView freezeScoreText;

    private PullToRefreshListView flowListView;
    private FundsFlowAdapter flowAdapter;
    List<FundsFlow> flows;
    /**
     * The first load and pull-down send pageNo 1, and each pull-up adds 1.
     */
    private int pageNo = 1;//default flow page
    /**
     * Last page the server answered successfully; 0 until the first load succeeds.
     */
    private int loadedPageNo = 0;
    /**
     * Set by pull-down so the next successful response clears the list before adding its page.
     */
    private boolean reloading = false;

    private HttpServiceHelper httpHelper = new HttpServiceHelper();

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The list is cleared when the response arrives, so the fresh page replaces the list
            // instead of being appended.
            reloading = true;
            pageNo = 1;
            requestFlowPage();
            flowListView.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Moves to the next page before sending; responseHandler rolls this back if the
            // request does not succeed.
            pageNo += 1;
            requestFlowPage();
            flowListView.onRefreshComplete();
        }

    };

    private Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Captures the requested page and reload flag, then rolls state back to the last
            // loaded page, so any early return, non-200 code or exception leaves pageNo pointing
            // at data actually shown.
            ProgressDialog.dismissProgress();
            int requested = pageNo;
            boolean reload = reloading;
            // Example: page 2 loaded, pull-up requests 3 and fails, pageNo returns to 2 and the
            // next pull-up asks for 3 again; a failed first load sets pageNo to 0, so the next
            // pull-up asks for 1.
            pageNo = loadedPageNo;
            reloading = false;
            try {
                // State is already rolled back when a finishing activity returns here, so nothing
                // is drawn on a closing screen.
                if (ScoreDetailActivity.this.isFinishing()) {
                    return false;
                }
                flowListView.onRefreshComplete();

                // Any message other than what == 1 only dismisses the dialog and rolls state back.
                if (msg.what == 1) {
                    String data = (String) msg.obj;
                    // A missing or non-numeric code makes parseInt throw; the catch below logs it
                    // and the rolled-back state stays.
                    int code = Integer.parseInt(Util.getJsonValue(data, "code"));
                    String errMsg = Util.getJsonValue(data, "msg");
                    if (code != 200) {
                        ToastUtil.show(errMsg);
                    } else {
                        data = Util.getJsonValue(data, "data");
                        List<FundsFlow> newFlowsList = GsonHelper.getInstance().getGson().fromJson(data, new TypeToken<List<FundsFlow>>() {
                        }.getType());
                        // Commits the page only on code 200, even when the page is empty: an empty
                        // page 3 still sets loadedPageNo to 3, so the next pull-up asks for 4.
                        pageNo = requested;
                        loadedPageNo = requested;
                        // A successful reload clears the old rows first, so page 1 replaces the
                        // list instead of appending to it.
                        if (reload) {
                            flows.clear();
                            flowAdapter.notifyDataSetChanged();
                        }
                        if (newFlowsList != null && newFlowsList.size() > 0) {
                            flows.addAll(newFlowsList);
                            flowAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(R.string.cant_get_data);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    private void initViews(){
        flowListView=(PullToRefreshListView)findViewById(R.id.pull_re_view_score);
        flowListView.setMode(PullToRefreshBase.Mode.BOTH);
        flowListView.setOnRefreshListener(refreshListener);
        scoreText=(TextView)findViewById(R.id.textview_score);
        freezeScoreText=(TextView)findViewById(R.id.textview_freeze_score);
        // The header shows the session's score data when present and otherwise keeps the layout's
        // text; it is not refreshed by the flow requests.
        if(UserSession.getInstance().getFinanceData()!=null){
            scoreText.setText(FinancialUtil.formatPrice(UserSession.getInstance().getFinanceData().getScore()));
            freezeScoreText.setText(FinancialUtil.formatPrice(UserSession.getInstance().getFinanceData().getCurCashScore()));
        }
    }


    private void requestFlowPage(){
        ProgressDialog.showProgress(this);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
        // Sends pageNo as it stands, so callers set it before calling; page size is fixed at 10
        // records.
        params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        params.add(new BasicNameValuePair("pageSize"
                , String.valueOf(10)));
        httpHelper.sendRequest("/financy/financy/apiScoreFinancyFlowList"
                , params, responseHandler);
    }

    @Override
    public void initData() {
        // The adapter wraps this same list, so later addAll and clear calls on flows are what the
        // adapter shows after notifyDataSetChanged.
        flows=new ArrayList<FundsFlow>();
        flowAdapter=new FundsFlowAdapter(this,flows);
        flowListView.setAdapter(flowAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        initViews();
        initData();
        // First load sends page 1 without the reload flag; on success loadedPageNo becomes 1.
        requestFlowPage();
    }
}
