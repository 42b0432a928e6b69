/*
 * Shows the tradable product groups in an always-expanded list, first from the local cache and
 * then from the server, and merges in the user's futures and commodity position counts. requestAll
 * fires the product-list and both count requests at once; each reply stores its data in a field
 * and re-merges with whatever the other replies have stored so far, so the order of replies does
 * not matter. A timer started with the view ticks every three seconds and, through the handler,
 * refreshes quotations of the visible trading rows. Tapping a product opens the stock screen
 * directly, or first asks for a quote server address, subscribes to the product, then opens the
 * commodity or gold holding screen.
 */
package com.talrivex.magnifier.fragment.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.ProductListAdapter2;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.StockHoldingActivity;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.GroupProduct;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaServer;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.shizhefei.fragment.LazyFragment;
import com.miberio.magnifier.utils.DataCache;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.ProductListHolder;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FeaturesListFragment extends LazyFragment implements MainActivity.PageChangeListener{

    private static int layoutId = R.layout.fragment_features;
    /**
     * Page index inside MainActivity at which pageChange reloads this fragment's data.
     */
    private static int PRODUCT_INDEX = 1;

    private MainActivity mActivity;

    private ExpandableListView mListView;
    private ProductListAdapter2 mProductAdapter;

    private List<GroupProduct> mGroupProducts;

    /**
     * Counts are kept between requests so that a product list arriving later can still be merged
     * with them at 316 and 402.
     */
    private List<PositionOrderCount> mFuturesCounts;
    private List<PositionOrderCount> mCommodityCounts;

    /**
     * Owned by startScheduleJob and cancelTimer; null whenever no schedule is running.
     */
    private Timer mTimer;
    /**
     * The timer runs on its own thread and only posts a message; the handler runs on the looper of
     * the thread that built the fragment, so list views are touched there instead.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks that arrive while the page is hidden or paused are dropped, not queued.
            if (getUserVisibleHint() && isResumed()) {
                updateProductQuotations();
            }
        }
    };

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the field lets startScheduleJob tell that no timer is running.
            mTimer = null;
        }
    }

    public static FeaturesListFragment getInstance() {
        FeaturesListFragment fragment = new FeaturesListFragment();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        mListView = (ExpandableListView) findViewById(R.id.elv_product);

        // Consuming every group click keeps groups from collapsing, which the visible-position
        // mapping in updateProductQuotations depends on.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Starts empty; the list object is later replaced, and the new one reaches the adapter
        // through setGroupProducts.
        mGroupProducts = new ArrayList<>();
        mProductAdapter  = new ProductListAdapter2(getActivity(), mGroupProducts);
        mListView.setAdapter(mProductAdapter);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                ProductListItem productListItem = mGroupProducts.get(groupPosition).getProductListItems().get(childPosition);
                if (productListItem != null) {
                    // A product id of 0 opens the stock screen at once, with no quote server
                    // request.
                    if (productListItem.getProduct().getId() == 0) {
                        Intent intent = new Intent(mActivity, StockHoldingActivity.class);  //股票
                        mActivity.startActivityForResult(intent, 0);
                    } else {
                        requestFuturesQuotationServer(productListItem);  //其他
                    }
                }

                return  true;
            }
        });
    }

    /**
     * The three requests run in parallel; updateBottomView runs at once and does not wait for any
     * reply.
     */
    private void requestAll() {
        requestProductList();  //获取产品列表
        requestFuturesPositionOrderCount();  //获取持仓单数量
        requestCommodityPositionOrderCount();  //现货
        updateBottomView();
    }

    /** 商品持仓数 */
    private void requestCommodityPositionOrderCount() {
        // Logged-out state is cleared by requestFuturesPositionOrderCount, which drops the
        // commodity counts too.
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        CommodityUser commodityUser = CommodityUser.getUser(UserSession.getInstance().getUserSecret());
        // No commodity account: its counts are dropped from the groups, but the list view is not
        // redrawn here.
        if (commodityUser == null || commodityUser.isEmpty()) {
            mCommodityCounts = null;
            ProductListItem.removeGroupCommodityCounts(mGroupProducts);
            return;
        }
        RequestBuilder<ListResponse<PositionOrderCount>> builder = new RequestBuilder<>();
        // Same path as the futures count, but authenticated with the commodity user's token and
        // traderId.
        builder.url(ApiConfig.buildUrl("/order/info/get-position-order-size"))
                .addParam("token", commodityUser.getToken())
                .addParam("traderId", commodityUser.getTraderId())
                .type(new TypeToken<ListResponse<PositionOrderCount>>() {}.getType())
                .listener(new Response.Listener<ListResponse<PositionOrderCount>>() {

                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        if (response.isSuccess()) {
                            mCommodityCounts = response.getData();
                            // If the product list has not arrived yet, the counts are only stored
                            // and get merged when it does.
                            if (ListUtil.isNotEmpty(mGroupProducts)) {
                                // Passes true as a third argument, unlike the futures merge at
                                // 189.
                                ProductListItem.updateGroupProductList(mGroupProducts, mCommodityCounts, true);
                                ProductListHolder.getInstance().loadFromGroups(mGroupProducts);
                                updateProductListView();
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener()).build().send(getRequestTag());
    }

    /** 期货持仓数 */
    private void requestFuturesPositionOrderCount() {
        // When logged out, the stored counts of both kinds are cleared and their figures removed
        // from the rows.
        if (!UserSession.getInstance().isLoggedIn()) {
            if (ListUtil.isNotEmpty(mGroupProducts)) {
                //非登录状态,移除持仓数量及盈亏展示
                mFuturesCounts = null;
                mCommodityCounts = null;
                ProductListItem.removeGroupPositionCounts(mGroupProducts);
                ProductListHolder.getInstance().loadFromGroups(mGroupProducts);
                updateProductListView();
            }
            return;
        }

        RequestBuilder<ListResponse<PositionOrderCount>> builder = new RequestBuilder<>();
        // Sends the session token and a fixed version number.
        builder.url(ApiConfig.buildUrl("/order/info/get-position-order-size"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("version", 20150915)
                .type(new TypeToken<ListResponse<PositionOrderCount>>() {}.getType())
                .listener(new Response.Listener<ListResponse<PositionOrderCount>>() {

                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                mFuturesCounts = response.getData();
                                if (ListUtil.isNotEmpty(mGroupProducts)) {
                                    ProductListItem.updateGroupProductList(mGroupProducts, mFuturesCounts);
                                    ProductListHolder.getInstance().loadFromGroups(mGroupProducts);
                                    updateProductListView();
                                }
                            } else {
                                // A failed reply shows the server's message; a null reply is
                                // ignored.
                                ToastUtil.show(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener()).build().send(getRequestTag());
    }

    private void requestFuturesQuotationServer(final ProductListItem productListItem) {
        final Product product = productListItem.getProduct();
        // The dialog is dismissed on both success and error, and both paths open the product, so
        // an unreachable quote server only means no subscription.
        ProgressDialog.showProgress(getActivity());
        RequestBuilder<FuturesQuotaServer> builder = new RequestBuilder<>();
        builder.url(ApiConfig.buildUrl("/market/info/get-ticker-quote-address"))
                .type(FuturesQuotaServer.class)
                .listener(new Response.Listener<FuturesQuotaServer>() {

                    @Override
                    public void onResponse(FuturesQuotaServer response) {
                        ProgressDialog.dismissProgress();
                        // Connects to the quote server returned by the reply and subscribes to
                        // this product before opening it. A reply without data opens it without
                        // subscribing.
                        if (response != null && response.getData() != null) {
                            // The connection is opened before subscribing so the subscription goes
                            // to the server just returned.
                            NettyClient.getInstance().connect(response.getData().getIp(), response.getData().getPort());
                            NettyClient.getInstance().subscribe(product.getInstrumentCode());
                        }
                        startProductActivity(productListItem);
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ProgressDialog.dismissProgress();
                        startProductActivity(productListItem);
                    }
                })
                .build().send(getRequestTag());
    }

    private void startProductActivity(ProductListItem productListItem) {
        // The reply can arrive after the fragment is detached; then nothing is opened.
        if (isAdded()) {
            Product product = productListItem.getProduct();
            PositionOrderCount positionOrderCount = productListItem.getOrderCount();
            // With no count for this row, the holding screen is opened as having no position.
            boolean hasPosition = positionOrderCount != null ? positionOrderCount.hasCashOrders() : false;
            // Contract type "cots" opens the commodity holding screen; any other type opens the
            // gold holding screen.
            if ("cots".equals(product.getContractType())) {  //现货
                CommodityHoldingActivity.start(mActivity, product, hasPosition);
            } else {
                GoldHoldingActivity.start(mActivity, product, hasPosition);
            }
        }
    }

    private void updateBottomView() {
        TextView tvSecurity = (TextView) findViewById(R.id.tv_account_security);
        // The cast requires the security text's parent to be a RelativeLayout in the layout.
        RelativeLayout rlHolder = (RelativeLayout) tvSecurity.getParent();
        tvSecurity.setVisibility(View.VISIBLE);
        tvSecurity.setText(Html.fromHtml(getString(R.string.account_security)));
        rlHolder.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private void updateProductListView() {
        // An empty group list leaves the adapter and rows untouched.
        if (ListUtil.isNotEmpty(mGroupProducts)) {
            if (mProductAdapter != null) {
                mProductAdapter.setGroupProducts(mGroupProducts);
            } else {
                mProductAdapter = new ProductListAdapter2(mActivity, mGroupProducts);
                mListView.setAdapter(mProductAdapter);
            }

            // All groups are expanded only when the first group has items; the quotation refresh
            // assumes this flat layout.
            if (ListUtil.isNotEmpty(mGroupProducts) && ListUtil.isNotEmpty(mGroupProducts.get(0).getProductListItems())) {
                for (int i = 0; i < mGroupProducts.size(); i++) {
                    mListView.expandGroup(i);
                }
            }
        }
    }

    /** 将可见的列表位置换算为组/子项位置,刷新交易中产品的行情 */
    private void updateProductQuotations() {
        if ((mListView == null) || (mProductAdapter == null)) {
            return;
        }

        // These are flat positions in which each group header takes one row before its children.
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();

        // Example with groups of 3 and 2 items: flat rows are 0 header, 1-3 children, 4 header,
        // 5-6 children. For i = 5, j = 0 gives 5 - 0 > 3 so pos becomes 4; j = 1 gives 5 - 4 = 1 ≤
        // 2, so group 1, child 0.
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; ++i) {
            boolean isGroup = false;

            int groupPosition = 0;
            int pos = 0;
            int childPosition = 0;
            for (int j = 0; j < mGroupProducts.size(); j++) {
                if (i == pos) {
                    isGroup = true;
                    break;
                }

                if (i - pos <= mGroupProducts.get(j).getProductListItems().size()) {
                    groupPosition = j;
                    childPosition = i - pos - 1;
                    break;
                }

                pos += mGroupProducts.get(j).getProductListItems().size() + 1;
            }

            // Header rows carry no quotation and are skipped.
            if (isGroup) {
                continue;
            }

            ProductListItem productListItem = mProductAdapter.getProductListItem(groupPosition, childPosition);
            // Only products with market status 1 are refreshed; the flat position i is passed so
            // the adapter can find the row's view.
            if (productListItem.getProduct().getMarketStatus() == 1) {
                mProductAdapter.updateQuotation(i, productListItem, mListView);
            }
        }
    }

    /**
     * Shows the last saved list before any network reply, so the page is not empty while loading.
     */
    private void updateViewsFromCache() {
        mGroupProducts = DataCache.getInstance().get("product_cache_cash_product", new TypeToken<List<GroupProduct>>() {}.getType());
        if (ListUtil.isNotEmpty(mGroupProducts) && ListUtil.isNotEmpty(mGroupProducts.get(0).getContractList())) {
            // Counts are null on a first creation, but may be present when the view is rebuilt, so
            // they are merged again.
            ProductListItem.updateGroupProductList(mGroupProducts, mFuturesCounts, mCommodityCounts);
            ProductListHolder.getInstance().loadFromGroups(mGroupProducts);
            updateProductListView();
        }
    }

    /**
     * Every request of this fragment is sent under this same tag.
     */
    public String getRequestTag() {
        return this.getClass().getSimpleName();
    }

    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof  MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreateViewLazy(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The schedule starts here, with the first tick after 3 seconds and then every 3 seconds.
        setContentView(layoutId);

        initViews();
        updateViewsFromCache();
        startScheduleJob(mHandler, 3000, 3000);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Each resume reloads products, counts and the bottom view.
        requestAll();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // The schedule is started again by onCreateViewLazy when the view is rebuilt.
        cancelTimer();
        // Drops a tick already queued so no refresh runs after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void pageChange(int position) {
        // Reloads when MainActivity switches to this page.
        if(position == PRODUCT_INDEX){
            requestAll();
        }
    }


    public void requestProductList(){
        // Shown here and dismissed on both the success and the error path.
        ProgressDialog.showProgress(getActivity());
        RequestBuilder<ListResponse<GroupProduct>> builder = new RequestBuilder<>();
        builder.url(ApiConfig.buildUrl("/market/info/get-contract-lists"))
                .addParam("lobby",1)
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<GroupProduct>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<GroupProduct>>() {

                    @Override
                    public void onResponse(ListResponse<GroupProduct> response) {
                        ProgressDialog.dismissProgress();
                        if (response.isSuccess()) {
                            if (response.hasData() && ListUtil.isNotEmpty(response.getData().get(0).getContractList())) {
                                Log.e("98756124", "onResponse: " +response.getData().get(0).getContractList().get(0).getSymbol());
                            }

                            // Empties the old list object before the field is pointed at the new
                            // data.
                            if (ListUtil.isNotEmpty(mGroupProducts)) {
                                mGroupProducts.clear();
                            }

                            // A reply without data becomes an empty list; that is cached too, so
                            // the next cache load shows nothing.
                            mGroupProducts = response.hasData() ? response.getData() : new ArrayList<GroupProduct>();
                            DataCache.getInstance().put("product_cache_cash_product", mGroupProducts);

                            // Merges both stored kinds of count, whichever have arrived by now.
                            ProductListItem.updateGroupProductList(mGroupProducts, mFuturesCounts, mCommodityCounts);
                            ProductListHolder.getInstance().loadFromGroups(mGroupProducts);
                            updateProductListView();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ProgressDialog.dismissProgress();
                    }
                })
                .build().send(getRequestTag());
    }

    /**
     * An existing timer is cancelled first so two schedules never run together.
     */
    protected void startScheduleJob(final Handler handler,long delay, long period) {
        if (mTimer != null) {
            cancelTimer();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each period sends message 0; the handler checks visibility before refreshing.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }, delay, period);
    }
}
