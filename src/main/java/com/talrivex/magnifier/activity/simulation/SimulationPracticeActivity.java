/*
 * Shows the simulation-practice screen: a header with the user's available and frozen score above
 * a grouped product list that tapping opens for trading. onCreate builds the views, fills the list
 * from the product cache and hands refreshHandler to startScheduleJob, whose messages redraw
 * trading products only while the screen is resumed. Each onPostResume reloads the contract list,
 * the user's position and order counts and the score. productItems, orderCounts and adapter are
 * shared by these loaders, so counts merge into the list whichever response arrives first. A tap
 * fetches the quote server address, connects and subscribes NettyClient, then opens
 * GoldHoldingActivity.
 */
package com.talrivex.magnifier.activity.simulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.adapter.ProductListAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.GroupProductV2Model;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaServer;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.dto.DFinancy;
import com.miberio.magnifier.network.HttpClient;
import com.miberio.magnifier.utils.DataCache;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("unused")
public class SimulationPracticeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Passed to startScheduleJob in onCreate as both its start delay and its period: 5 × 1000 =
     * 5000 ms.
     */
    private static final int refreshInterval = 5 * 1000;

    private ListView listView;
    private TextView availableScoreView;
    private TextView frozenScoreView;
    private List<ProductListItem> productItems;                //结构化的品种列表
    private List<PositionOrderCount> orderCounts;                    //当前用户的持仓和订单数量
    private ProductListAdapter adapter;                            //品种列表显示的Adapter
    private DFinancy financy;
    /**
     * Set in onPostResume and cleared in onPause, so scheduled refresh messages redraw the list
     * only while the screen is in the foreground.
     */
    private boolean resumed;

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive while paused are dropped rather than queued, so the first
            // redraw after resuming waits for the next scheduled message.
            if (resumed) {
                refreshVisibleItems();
            }
        }
    };

    /**
     * A null context does nothing; FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task
     * and closes the activities above it instead of stacking a second copy.
     */
    public static void start(Context context){
        if(context != null){
            Intent intent = new Intent(context,SimulationPracticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    //响应品种的“点击事件”，连接对应的报价服务器（socket）后跳转到交易界面
    private void connectQuotaServer(final ProductListItem item) {
        // The product is read before the request so the response callback can subscribe to its
        // instrument code.
        final Product product = item.getProduct();
        ProgressDialog.showProgress(this);
        new RequestBuilder<FuturesQuotaServer>().
                url(ApiConfig.buildUrl("/market/info/get-ticker-quote-address")).
                type(FuturesQuotaServer.class).
                listener(new Response.Listener<FuturesQuotaServer>() {
                    @Override
                    public void onResponse(FuturesQuotaServer response) {
                        ProgressDialog.dismissProgress();
                        // A response without data skips the socket connection but still falls
                        // through to open the holding screen.
                        if (response.getData() != null) {
                            NettyClient.getInstance().connect(response.getData().getIp(), response.getData().getPort());
                            NettyClient.getInstance().subscribe(product.getInstrumentCode());
                        }
                        openGoldHolding(item);
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                ProgressDialog.dismissProgress();
                // A failed address request also opens the holding screen, so a tap always
                // navigates, with or without a live quote connection.
                openGoldHolding(item);
            }
        }).build().send(getRequestTag());
    }

    //刷新屏幕中可见的现实项
    private void refreshVisibleItems() {
        // ListView positions count the score header as position 0, so adapter group indexes are
        // one less than list positions.
        if (listView != null && adapter != null) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                if (i == 0) { //跳过可用积分条目
                    continue;
                } else {
                    // Example: first = 0 and last = 3 skips the header and redraws groups 0, 1 and
                    // 2.
                    int groupIndex = i - 1;//补偿可用积分条目
                    List<ProductListItem> group = (List<ProductListItem>) adapter.getItem(groupIndex);
                    for (int j = 0; j < group.size(); j++) {
                        ProductListItem item = group.get(j);
                        // Only products whose market status is 1 are redrawn; others keep the
                        // values already shown.
                        if (item.getProduct().getMarketStatus() == 1)
                            adapter.refreshItem(groupIndex, item, listView, j);
                    }
                }
            }
        }
    }

    private void openGoldHolding(ProductListItem item) {
        Product product = item.getProduct();
        PositionOrderCount orderCount = item.getOrderCount();
        // A product with no order count entry is treated as having no score orders.
        boolean hasPositionOrder = orderCount == null ? false : orderCount.hasScoreOrders();
        GoldHoldingActivity.start(this,product,hasPositionOrder);
    }

    private void loadScore() {
        addSubscription(HttpClient.Builder.create()
                        .getFinancy(UserSession.getInstance().getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DFinancy>() {
                            @Override
                            public void onCompleted() {
                                // onCompleted checks the last DFinancy stored by onNext; a code
                                // other than 200 or a missing data block shows the server's error
                                // text and leaves the session and header unchanged.
                                if (financy.getData() == null || financy.getCode() != 200) {
                                    ToastUtil.show(financy.getErrparam());
                                    return;
                                }
                                // Stores the data in the session before showScores, which reads it
                                // back from there; ScoreDetailActivity's header reads the same
                                // session data.
                                UserSession.getInstance().setFinanceData(financy.getData());
                                showScores();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                ToastUtil.show(throwable.toString());
                            }

                            @Override
                            public void onNext(DFinancy dFinancy) {
                                // Only the latest emitted value is kept; onCompleted decides
                                // whether it is used.
                                financy = dFinancy;
                            }
                        })
        );
    }

    //读取缓存的商品列表
    private void loadCachedProducts() {
        // Same key that loadContracts writes, so the list shows the last fetched contracts before
        // the network responds.
        final String key = "product_cache_score_product";
        final Type type = new TypeToken<List<Product>>() {
        }.getType();
        List<Product> products = DataCache.getInstance().get(key, type);
        // At onCreate orderCounts has not been loaded yet, so cached items start without position
        // counts; loadPositionOrders merges them in later.
        ProductListItem.updateProductList(productItems, products, orderCounts, null);
        refreshAdapter();
    }

    private void loadPositionOrders() {
        // When logged out, counts from a previous session are stripped from the list; an empty
        // list needs no redraw.
        if (!UserSession.getInstance().isLoggedIn()) {
            if (ListUtil.isNotEmpty(productItems)) {
                orderCounts = null;
                ProductListItem.removePositionCounts(productItems);
                refreshAdapter();
            }
        } else {
            Type type = new TypeToken<ListResponse<PositionOrderCount>>() {
            }.getType();
            // Sends the session token with a fixed version parameter; a null response is ignored
            // and a failed one shows the server message.
            new RequestBuilder<ListResponse<PositionOrderCount>>().
                    url(ApiConfig.buildUrl("/order/info/get-position-order-size")).
                    addParam("token", UserSession.getInstance().getToken()).
                    addParam("version", 20150915).
                    type(type).listener(new Response.Listener<ListResponse<PositionOrderCount>>() {
                @Override
                public void onResponse(ListResponse<PositionOrderCount> response) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            orderCounts = response.getData();
                            // If the product list is still empty, the counts stay in orderCounts
                            // and loadContracts or loadCachedProducts applies them when it builds
                            // the list.
                            if (ListUtil.isNotEmpty(productItems)) {
                                ProductListItem.updateProductList(productItems, orderCounts);
                                refreshAdapter();
                            }
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                }
            }).errorListener(new SimpleErrorListener()).build().send(getRequestTag());
        }
    }

    /**
     * An empty product list leaves the adapter untouched. initViews already creates the adapter,
     * so the construct-and-attach branch runs only if adapter is null at this point.
     */
    private void refreshAdapter() {
        if (ListUtil.isNotEmpty(productItems)) {
            if (adapter != null) {
                adapter.updateData(productItems);
            } else {
                adapter = new ProductListAdapter(productItems, this);
                listView.setAdapter(adapter);
            }
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(android.R.id.list);
        View header = LayoutInflater.from(this).inflate(R.layout.header_available_score, null);
        View lv_score_list = header.findViewById(R.id.ll_score_list);
        lv_score_list.setOnClickListener(this);
        View ll_score_shop = header.findViewById(R.id.ll_score_shop);
        ll_score_shop.setOnClickListener(this);
        availableScoreView = (TextView) header.findViewById(R.id.tv_available_score);
        frozenScoreView = (TextView) header.findViewById(R.id.tv_frozen_score);
        showScores();
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);
        // productItems must exist before onCreate calls loadCachedProducts, which fills this list
        // in place.
        productItems = new ArrayList();
        adapter = new ProductListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new ProductListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final ProductListItem item) {
                if (item != null) {
                    // Null items are ignored; every other tap goes through the quote server
                    // request before opening the product.
                    SimulationPracticeActivity.this.connectQuotaServer(item);
                }
            }
        });
    }


    /**
     * Reads the score from the session, not from a request, so it shows whatever the last
     * successful loadScore stored, or "--" for both fields when nothing is stored yet.
     */
    private void showScores() {
        DFinancy.DataBean data = UserSession.getInstance().getFinanceData();
        if (data != null) {
            availableScoreView.setText(FinancialUtil.formatPrice(data.getScore()));
            frozenScoreView.setText(FinancialUtil.formatPrice(data.getCurCashScore()));
        } else {
            availableScoreView.setText("--");
            frozenScoreView.setText("--");
        }
    }

    public void loadContracts() {
        ProgressDialog.showProgress(SimulationPracticeActivity.this);
        // Requests lobby 2 with the session token. A non-200 code leaves the current list and
        // cache as they were; the progress dialog is dismissed on both success and error.
        new RequestBuilder<GroupProductV2Model>()
                .url(ApiConfig.buildUrl("/market/info/get-contract-lists"))
                .addParam("lobby", 2)
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<GroupProductV2Model>() {
                }.getType())
                .listener(new Response.Listener<GroupProductV2Model>() {
                    @Override
                    public void onResponse(GroupProductV2Model response) {

                        ProgressDialog.dismissProgress();
                        if (response.getCode() == 200) {
                            List<Product> products = new ArrayList<>();
                            // Clearing first makes the rebuild replace the list rather than append
                            // to it.
                            if (ListUtil.isNotEmpty(productItems))
                                productItems.clear();
                            // Flattens the groups into one list: two groups with 3 and 2 contracts
                            // give 5 products in group order.
                            for (int i = 0; i < response.getData().size(); i++) {
                                for (int j = 0; j < response.getData().get(i).getContractList().size(); j++) {
                                    products.add(response.getData().get(i).getContractList().get(j));
                                }
                            }
                            // Caches the flat list for the next onCreate to show before any
                            // network response.
                            DataCache.getInstance().put("product_cache_score_product", products);

                            // Rebuilds the structured items from the fresh products and any counts
                            // already loaded.
                            ProductListItem.updateProductList(productItems, products, orderCounts, null);
                            refreshAdapter();
                        }


                    }
                }).errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        super.onErrorResponse(e);
                        ProgressDialog.dismissProgress();
                    }
                }).build().send(this.getRequestTag());

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_practice);
        initViews();
        // Shows cached products at once; fresh data arrives from the loads started in
        // onPostResume.
        loadCachedProducts();
        startScheduleJob(refreshHandler, refreshInterval, refreshInterval);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
        // All three loads run on every return to the foreground, so data changed on other screens
        // appears when the user comes back.
        loadContracts();
        loadPositionOrders();
        loadScore();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_score_list:
                //jump to intergral detail
                Intent intent = new Intent(this, ScoreDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_score_shop://跳转至h5积分商城
                WebActivity.openH5IntegralStore(this);
                break;
        }

    }
}
