/*
 * Shows a pull-to-refresh list of trade records in one of two modes chosen by an int intent extra:
 * 0 for settlement records and 1 for order records. The static starters write that extra, and
 * parserIntent reads it into fundType. initViews, createRequestConfig and the item click all
 * branch on fundType, so parserIntent has to run before them. createRequestConfig builds a
 * token-bearing request whose reply is parsed as a Response wrapping a list of TradeRecord, and
 * TradeRecordCardAdapter renders the shared dataList. Tapping a row opens the detail page with the
 * same mode and the tapped record.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.BaseListAdapter;
import com.talrivex.magnifier.adapter.TradeRecordCardAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.miberio.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录列表
 */
public class TradeRecordListActivity extends RequestListActivity<TradeRecord> {

    /**
     * 流水类型：0 结算记录，1 订单记录
     */
    private int fundType;

    /**
     * 打开结算记录列表
     */
    public static void startSettlementRecords(Context context) {
        startWithFundType(context, 0);
    }

    /**
     * Both public starters go through here, so the FUND_TYPE key is written in one place and
     * matches the key read in parserIntent.
     */
    private static void startWithFundType(Context context, int fundType) {
        Intent intent = new Intent(context, TradeRecordListActivity.class);
        intent.putExtra("FUND_TYPE", fundType);
        context.startActivity(intent);
    }

    /**
     * 打开订单记录列表
     */
    public static void startOrderRecords(Context context) {
        startWithFundType(context, 1);
    }

    @Override
    protected BaseListAdapter<TradeRecord> createAdapter() {
        return new TradeRecordCardAdapter(this, dataList);
    }

    @Override
    protected void bindListView(PullToRefreshListView pullToRefreshListView) {
        ListView mListView = pullToRefreshListView.getRefreshableView();
        mListView.setSelector(R.drawable.clickable_layout_gn_corner);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent, which resolves the position against its own
                // adapter; the null check skips positions that map to no record.
                TradeRecord mTradeRecord = (TradeRecord) parent.getItemAtPosition(position);
                if (mTradeRecord != null) {
                    TradeRecordDetailActivity.start(TradeRecordListActivity.this, fundType, mTradeRecord);
                }
            }
        });
    }

    @Override
    protected RequestConfig createRequestConfig() {
        RequestConfig mRequestConfig = null;
        // With no logged-in user the method only shows a toast and returns null, so no request
        // config is built.
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtil.show("请先登录");
        } else {
            String url = "";
            Map<String, Object> mParams = null;
            Type mResponseType = null;
            // Only 0 and 1 pick a url; for any other fundType the url stays empty while the token
            // and response type are still set.
            if (fundType == 0) {
                url = ApiConfig.ApiURL.SETTLEMENT_RECORDS;
            } else if (fundType == 1) {
                url = ApiConfig.ApiURL.ORDER_RECORDS;
            }
            mParams = new HashMap<>();
            mParams.put("token", UserSession.getInstance().getToken());
            mResponseType = new TypeToken<Response<List<TradeRecord>>>() {
            }.getType();
            mRequestConfig = new RequestConfig(url, mParams, mResponseType);
        }

        return mRequestConfig;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        if (this.fundType == 0) {//结算记录
            setTitle("结算记录");
        } else if (this.fundType == 1) {//订单记录
            setTitle("订单记录");
        }

    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // -1 is the fallback when the extra is absent. It matches neither mode, so initViews sets
        // no title and createRequestConfig leaves the url empty.
        this.fundType = intent.getIntExtra("FUND_TYPE", -1);
    }
}
