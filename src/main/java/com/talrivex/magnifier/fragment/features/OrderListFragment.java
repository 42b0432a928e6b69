/*
 * Shows a paged list of order records for one product and fund type, reloaded by pulling down and
 * extended by pulling up. newInstance packs the product and fund type into the arguments, onCreate
 * reads them back and builds the record list and adapter, and onCreateView builds the list view
 * and sends the first request. Every request goes through pullOrderList. The callbacks empty the
 * shared record list when page 1 starts, append each successful page, and step the page index back
 * after a failed later page.
 */
package com.talrivex.magnifier.fragment.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bvin.lib.app.RequestFragment;
import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.futures.GoldOrderDetailActivity;
import com.talrivex.magnifier.adapter.TradeRecordAdapter2;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesTradeRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment extends RequestFragment<Response<List<FuturesTradeRecord>>> {

    private PullToRefreshListView ptrListView;
    private BaseAdapter adapter;
    /**
     * Page number sent as pageNo, counting from 1; the value 1 tells onRequestStart to empty the
     * list.
     */
    private int mPageIndex = 1;

    /**
     * Handed to the adapter in onCreate; the callbacks change this list and then call
     * notifyDataSetChanged.
     */
    private List<FuturesTradeRecord> mTradeRecords;

    private static final String KEY_FUND_TYPE = "fundType";
    private int mFundType;
    private Product mProduct;
    
    /**
     * The arguments are required: onCreate creates the list, product and adapter only when they
     * exist, and pullOrderList reads the product's contract id.
     */
    public static OrderListFragment newInstance(int fundType,Product mProduct) {
        OrderListFragment orderListFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product_product", mProduct);
        bundle.putInt(KEY_FUND_TYPE, fundType);
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    /**
     * Sends page mPageIndex with a fixed page size of 10. The TypeToken keeps the full generic
     * response type for Gson, which a class literal would lose to erasure, and the fragment itself
     * is passed in both listener slots of the request.
     */
    private void pullOrderList() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("fundType", mFundType);
        params.put("contractId",mProduct.getContractId());
        params.put("pageNo", mPageIndex);
        params.put("pageSize", 10);
        
        Type type = new TypeToken<Response<List<FuturesTradeRecord>>>() {
        }.getType();

        String url = ApiConfig.getHost() + "/order/info/get-balanced-order-list";
        GsonRequest<Response<List<FuturesTradeRecord>>> request = new GsonRequest<Response<List<FuturesTradeRecord>>>(
                Request.Method.POST, url, params, type, this, this);
        addRequest(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTradeRecords = new ArrayList<>();
            mProduct = (Product) arguments.getSerializable("product_product");
            adapter = new TradeRecordAdapter2(getActivity(),mProduct, mTradeRecords);
            mFundType = arguments.getInt(KEY_FUND_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ptrListView = new PullToRefreshListView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setCurrentRequest(true);

        ptrListView.setLayoutParams(lp);
        ptrListView.setAdapter(adapter);
        ((ListView) ptrListView.getRefreshableView()).setOverScrollMode(View.OVER_SCROLL_NEVER);
        // BOTH turns on the pull-down and pull-up gestures handled by the OnRefreshListener2
        // below.
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);

        ptrListView.setHorizontalScrollBarEnabled(false);
        ptrListView.setVerticalScrollBarEnabled(false);
        ((ListView) ptrListView.getRefreshableView()).setSelector(R.drawable.clickable_layout_gn_corner);

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition gives null for rows that are not adapter items, such as header
                // or footer views, so tapping those opens nothing.
                FuturesTradeRecord record = (FuturesTradeRecord) parent.getItemAtPosition(position);
                if (record != null) {
                    GoldOrderDetailActivity.start(getActivity(), record,mProduct);
                }
            }
        });

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back at page 1, onRequestStart empties the list before the reply arrives, so a
                // refresh replaces the rows instead of appending them again.
                mPageIndex = 1;
                pullOrderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The index moves on before the request and steps back if the request fails.
                mPageIndex++;
                pullOrderList();
            }
        });

        // Fetches whatever page mPageIndex holds each time the view is built; a new fragment
        // starts at 1.
        pullOrderList();

        return ptrListView;
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        // Stops the refresh indicator; the null check covers a reply that comes when no list view
        // has been built. Example: a pull-up from page 2 sets the index to 3, that request fails,
        // and the index returns to 2; at page 1 it stays at 1.
        if (ptrListView != null)
            ptrListView.onRefreshComplete();
        // A failed later page is requested again on the next pull-up.
        if (mPageIndex > 1)
            mPageIndex--;
    }

    @Override
    public void onRequestStart(Request<Response<List<FuturesTradeRecord>>> request) {
        super.onRequestStart(request);
        SimpleLogger.log("onRequestStart", mPageIndex);
        // Because the list is cleared when the request starts, it stays empty while page 1 loads.
        if (mPageIndex == 1) {
            mTradeRecords.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestSuccess(Response<List<FuturesTradeRecord>> response) {
        super.onRequestSuccess(response);
        if (ptrListView != null)
            ptrListView.onRefreshComplete();
        // Only a successful response is appended, and its data must then be non-null for addAll.
        // Example: pages 1 and 2 of 10 rows each, then a page 3 of 4 rows, give 24 rows. A
        // response that is not a success keeps the page index where the pull-up left it.
        if (response != null && response.isSuccess()) {
            SimpleLogger.log("jdoe", "OrderListFragment---------\n" + response.getData().size());
            mTradeRecords.addAll(response.getData());
            adapter.notifyDataSetChanged();

        }
    }

}
