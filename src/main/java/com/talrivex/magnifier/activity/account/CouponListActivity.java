/*
 * Lists the user's coupons in a RecyclerView, switching between paged available coupons and a
 * one-shot list of used and expired ones. onCreate first obtains the available count, either from
 * the cached account state or, when that value is negative, from the server. loadCouponsForCount
 * then picks the available list for a positive count or the history list for zero. requestStatus
 * records which list was requested last, pageNo tracks paging of the available list, and
 * historyCoupons keeps a non-empty history result so the empty-state button can show it without
 * refetching. Tapping an available coupon finds its product, connects the quote client and opens
 * the holding page.
 */
package com.talrivex.magnifier.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.adapter.CouponAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaServer;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.CountFetcher;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.miberio.magnifier.utils.Logger;
import com.miberio.magnifier.utils.ProductListHolder;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity is the listener and error listener only for the available-coupon request built
 * with listener(this), so its onRequestStart, onRequestSuccess and onRequestFailure handle that
 * request; the history, count and quote requests use their own callbacks.
 */
public class CouponListActivity extends BaseActivity
        implements CouponAdapter.CouponAdapterListener.CouponAdapterItemListener,
        CouponAdapter.CouponAdapterClickListener {

    private RecyclerView recyclerView;
    private CouponAdapter couponAdapter;

    private View listHeader;
    private View emptyContainer;
    private Button actionButton;
    private TextView emptyText;

    private static final int layoutRes = R.layout.activity_coupon_list;

    /**
     * 当前页码
     */
    private int pageNo;

    /**
     * 当前请求状态值，
     * 4：正常请求可用优惠券时的值，
     * -1：表示请求历史优惠券时的值
     */
    private int requestStatus;

    /**
     * 可用优惠券数量
     */
    private int availableCouponCount;

    /**
     * 优惠券数据集合
     */
    private List<Coupon> coupons;

    /**
     * 不含可用优惠券的其他优惠券数据集合（可用完之后 或 可用为0的情况）
     */
    private List<Coupon> historyCoupons;

    /**
     * 优惠券页面入口
     */
    public static void start(Context context) {
        // Nothing happens when no user is logged in, so the page never opens without a token to
        // send.
        if (UserSession.getInstance().isLoggedIn()) {
            context.startActivity(new Intent(context, CouponListActivity.class));
        }
    }

    /**
     * 加载可用的优惠券
     */
    private void fetchAvailableCoupons(int pageNo) {
        // Set before sending, so the empty-state button later knows the available list was the
        // last one asked for.
        requestStatus = 4;
        String url = ApiConfig.buildUrl("/user/coupon/availableCouponList");
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        // Asks for ten coupons of status 4, the same status onCouponClick requires before acting;
        // pageNo is 1-based, as resetPage and initData set it.
        params.put("status", 4);
        params.put("pageSize", 10);
        params.put("pageNo", pageNo);
        Type type = new TypeToken<Response<List<Coupon>>>() {
        }.getType();
        RequestBuilder2.RequestFuture future = RequestBuilder2.create(url);
        int method = 1;
        // The result arrives in this class's onRequestStart, onRequestSuccess and
        // onRequestFailure.
        Request request = future.method(method).type(type)
                .params(params).listener(this)
                .errorListener(this).build();
        addRequest(request);
    }

    /**
     * 加载历史优惠券
     *
     * @param appendToList 是否追加到当前列表
     */
    private void fetchHistoryCoupons(final boolean appendToList) {
        // Marking -1 makes the empty-state button treat the history list as the one requested
        // last.
        requestStatus = -1;
        String url = ApiConfig.buildUrl("/user/coupon/usedAndExpiredCouponList");
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        Type type = new TypeToken<Response<List<Coupon>>>() {
        }.getType();
        RequestBuilder2.create(url)
                .method(1).params(params)
                .type(type).callback(new RequestBuilder2.RequestCallback<Response<List<Coupon>>>() {
            @Override
            public void onSuccess(Response<List<Coupon>> response) {
                // The shown rows are cleared first, so with appendToList the history result
                // replaces the current rows instead of adding to them.
                clearCoupons();
                if (appendToList) {
                    coupons.addAll(response.getData());
                    couponAdapter.notifyDataSetChanged();
                    // notifyDataSetChanged has already run the observer from initViews
                    // synchronously, so this explicit call overrides its choice; with no history,
                    // the button to the available list shows only when availableCouponCount is
                    // above zero.
                    if (response.getData().isEmpty()) {
                        showEmptyState(false, availableCouponCount > 0);
                    } else {
                        showCouponList();
                    }
                } else {
                    Logger.debug("fetchHistoryCoupons#onRequestSuccess", response.getData().isEmpty());
                    // Without appending, a non-empty result is only kept in historyCoupons, not
                    // shown. For example, with a count of 0 and three history coupons, the list
                    // stays empty and the button offering them appears.
                    if (response.getData().isEmpty()) {
                        showEmptyState(false, availableCouponCount > 0);
                    } else {
                        historyCoupons = response.getData();
                        showEmptyState(true, true);
                    }
                }

            }

            @Override
            public void onStart(Request request) {
                Logger.e("fetchHistoryCoupons#onRequestStart",
                        ((cn.bvin.lib.module.net.volley.VolleyRequest)
                                request).getRequestInfo());
            }

            @Override
            public void onFailure(Throwable error) {
                ProgressDialog.dismissProgress();
                if (error instanceof VolleyError) {
                    new SimpleErrorListener(true).onErrorResponse((VolleyError) error);
                }
            }

            @Override
            public boolean isValid(Response<List<Coupon>> response) {
                // A null or unsuccessful response is not valid.
                return response != null && response.isSuccess();
            }

            @Override
            public VolleyError createError(Response<List<Coupon>> response) {
                return new ResponseError(response);
            }
        }).send();
    }

    /**
     * 重置 页码
     */
    private void resetPage() {
        pageNo = 1;
    }

    /**
     * 累加页码
     */
    private void incrementPage() {
        pageNo++;
    }

    /**
     * 减小页码
     */
    private void decrementPage() {
        pageNo--;
    }

    /**
     * 清空数据集合
     */
    private void clearCoupons() {
        if (coupons != null) {
            coupons.clear();
        }
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePage();
    }

    /**
     * 关闭当前页面
     */
    private void closePage() {
        finish();
    }

    /**
     * 加载更多数据
     */
    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and onRequestFailure steps it back. A failed
        // load of page 2 returns pageNo to 1, so the next load asks for page 2 again.
        incrementPage();
        fetchAvailableCoupons(pageNo);
    }

    @Override
    public void handleRequestCode(int requestCode) {
        // Code -1 reloads the available list from page 1 and code 4 puts the history list into the
        // rows; the two codes trigger the opposite list to the one their matching requestStatus
        // value marks. Other codes are ignored.
        switch (requestCode) {
            case -1:
                resetPage();
                fetchAvailableCoupons(pageNo);
                break;

            case 4:
                fetchHistoryCoupons(true);
                break;

            default:
                break;
        }

    }

    /**
     * 点击优惠券 execute action
     */
    @Override
    public void onCouponClick(View v, int position) {
        if (this.coupons != null) {
            // position indexes coupons directly, the same list instance the adapter was built with
            // in initData.
            Coupon coupon = coupons.get(position);
            Logger.e("coupon -> " + coupon.toString());
            // Only status 4 coupons, the status requested for the available list, lead anywhere;
            // taps on any others are ignored.
            if (coupon.getStatus() != 4) {
                return;
            }
            requestQuoteForCoupon(coupon);
        }
    }

    /**
     * 查找优惠券对应的品种,然后连接行情
     */
    private void requestQuoteForCoupon(Coupon coupon) {
        List<ProductListItem> items = ProductListHolder.getInstance().getItems();
        ProductListItem theMatchedItem = null;
        if (items != null) {
            // Product ids are compared as strings, so id 12 matches variety "12". The loop has no
            // break, so with several matches the last one wins. If there are no items or no match,
            // nothing happens.
            for (ProductListItem item : items) {
                String couponProjectId = coupon.getVariety();
                int id = item.getProduct().getId();
                String productId = String.valueOf(id);
                if (productId.equals(couponProjectId)) {
                    theMatchedItem = item;
                }
            }
            if (theMatchedItem != null) {
                subscribeQuote(theMatchedItem);
            }
        }
    }

    /**
     * 关联该品种并且请求addr with port 然后连接
     */
    private void subscribeQuote(final ProductListItem item) {
        final Product product = item.getProduct();
        // This progress is dismissed in both the success listener and the error listener.
        ProgressDialog.showProgress(CouponListActivity.this);
        String url = ApiConfig.buildUrl("/market/info/get-ticker-quote-address");
        new RequestBuilder<FuturesQuotaServer>().url(url)
                .type(FuturesQuotaServer.class)
                .listener(new com.android.volley.Response.Listener<FuturesQuotaServer>() {
                    @Override
                    public void onResponse(FuturesQuotaServer response) {
                        ProgressDialog.dismissProgress();
                        // The quote client connects and subscribes to the instrument code only
                        // when an address came back, but the holding page opens in every case,
                        // including after a request error.
                        if (response.getData() != null) {
                            NettyClient.getInstance().connect(response.getData().getIp(), response.getData().getPort());
                            String code = product.getInstrumentCode();
                            NettyClient.getInstance().subscribe(code);
                        }
                        openHoldingPage(item);
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ProgressDialog.dismissProgress();
                openHoldingPage(item);
            }
        }).build().send(getRequestTag());


    }

    /**
     * 进入持仓页面
     */
    private void openHoldingPage(ProductListItem item) {
        Product product = item.getProduct();
        PositionOrderCount orderCount = item.getOrderCount();
        // hasCashOrder is false whenever the item carries no order count.
        boolean hasCashOrder = orderCount != null && orderCount.hasCashOrders();
        GoldHoldingActivity.start(this, product, hasCashOrder);
    }

    /**
     * 加载列表 通过可用优惠券数量
     */
    private void loadCouponsForCount(int availableCount) {
        // A negative count loads nothing; onCreate passes only non-negative values here, while
        // handleCountResponse passes whatever the server returned.
        if (availableCount > 0) {
            fetchAvailableCoupons(pageNo);
        } else if (availableCount == 0) {
            fetchHistoryCoupons(false);
        }
    }

    /**
     * 查询可用优惠券的数量
     */
    private void queryUsefulCouponCount() {
        CountFetcher countFetcher = new CountFetcher(ApiConfig.buildUrl("/user/coupon/usefulCouponCount"),
                UserSession.getInstance().getToken());
        // Progress shown at start is dismissed in handleCountResponse or onRequestFailure.
        countFetcher.fetch(new cn.bvin.lib.module.net.RequestListener() {
            @Override
            public void onRequestStart(Request req) {
                ProgressDialog.showProgress(CouponListActivity.this);
                Logger.e("queryAvailableCouponCount", ((cn.bvin.lib.module.net.volley.VolleyRequest) req).getRequestInfo());
            }

            @Override
            public void onRequestSuccess(Object result) {
                Response<Count> response = (Response<Count>) result;
                handleCountResponse(response);
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                ProgressDialog.dismissProgress();
                new SimpleErrorListener(true).onErrorResponse(error);
            }
        });
    }

    /**
     * 处理查询可用优惠券数量结果回调
     */
    private void handleCountResponse(Response<Count> response) {
        ProgressDialog.dismissProgress();
        // Only a successful response with data updates and caches the count and starts a list
        // load; otherwise the page stays as it is once the progress closes.
        if (response != null && response.isSuccess() && response.getData() != null) {
            Count count = response.getData();
            availableCouponCount = count.getCount();

            // 缓存可用优惠券数量
            UserSession.getInstance().setAccountState(availableCouponCount);
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            loadCouponsForCount(availableCouponCount);
        }
    }

    /**
     * 查看优惠券使用规则
     */
    public void viewCouponUsage(View view) {
        String title = getString(R.string.use_rule);
        String urlPath = ApiConfig.buildUrl(ApiConfig.ApiURL.COUPON_RULE);
        WebViewActivity.openWeb(this, title, urlPath);
    }

    /**
     * 数据获取成功
     */
    @Override
    public void onRequestSuccess(Object response) {
        // Only the available-coupon request reaches here, because it is the one built with
        // listener(this).
        handleCouponResponse((Response<List<Coupon>>) response);
    }

    /**
     * 处理优惠券列表获取成功结果
     */
    public void handleCouponResponse(Response<List<Coupon>> response) {
        super.onRequestSuccess(response);
        ProgressDialog.dismissProgress();
        if (response != null) {
            Logger.debug("onRequestSuccess", response);
            if (response.isSuccess() && response.getData() != null) {
                // Rows are replaced on page 1, or when a history fetch has set requestStatus to -1
                // since this request started, and appended otherwise; page 2 adds its rows after
                // the first ten.
                if (pageNo == 1 || requestStatus == -1) {
                    clearCoupons();
                }
                coupons.addAll(response.getData());
                // 由 adapter 的数据观察者控制显隐逻辑
                couponAdapter.notifyDataSetChanged();
                // The data observer has already chosen a state during the notify call; this check
                // overrides it so the action button appears only when a history list is held.
                if (coupons.isEmpty()) {
                    boolean hasHistoryCoupons = historyCoupons != null;
                    showEmptyState(hasHistoryCoupons, hasHistoryCoupons);
                } else {
                    showCouponList();
                }
            }
        }
    }

    /**
     * checkCoupons true shows the no-available-coupons text with a button leading to history.
     * False shows the no-history text when availableCouponCount is above zero, or the
     * no-coupons-at-all text otherwise, with a button leading to the available list.
     * hasActionButton controls only the button's visibility.
     */
    public void showEmptyState(boolean checkCoupons, boolean hasActionButton) {
        listHeader.setVisibility(View.INVISIBLE);
        emptyContainer.setVisibility(View.VISIBLE);
        if (checkCoupons) {
            emptyText.setText(R.string.no_got_available_coupons);
            String text = getString(R.string.view_history_coupons);
            // The label is the view_history_coupons string minus its last two characters; a
            // six-character string shows its first four.
            actionButton.setText(text.substring(0, text.length() - 2));
        } else {
            emptyText.setText(availableCouponCount > 0 ? R.string.no_got_history_coupons : R.string.no_got_any_coupons);
            actionButton.setText(R.string.view_available_coupons);
        }
        actionButton.setVisibility(hasActionButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgress();
        // A failure on page 1 leaves pageNo at 1, so it never drops below the first page.
        if (pageNo > 1) {
            decrementPage();
        }
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        // Progress shows only for the first page, so load-more requests run without it; it is
        // dismissed in handleCouponResponse or onRequestFailure.
        if (pageNo == 1) {
            ProgressDialog.showProgress(CouponListActivity.this);
        }
        Logger.e("onRequestStart", ((cn.bvin.lib.module.net.volley.VolleyRequest) request).getRequestInfo());
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
        pageNo = 1;
        coupons = new ArrayList<>();
        // The cached count may be negative, which onCreate treats as unknown and resolves by
        // querying the server.
        availableCouponCount = UserSession.getInstance().getAccountState();
        // The adapter holds the same coupons list, so clearing or filling coupons changes what it
        // shows after the next notify.
        couponAdapter = new CouponAdapter(coupons, availableCouponCount);
        couponAdapter.setItemListener(this);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setRightTextColorRes(R.color.color_white);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                closePage();
            }
        });
        titleBar.setOnButtonsClickListener(new TitleBar.ButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                ExchangeCouponActivity.start(CouponListActivity.this);
            }
        });

        listHeader = findViewById(R.id.list_header);
        listHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCouponUsage(v);
            }
        });
        emptyContainer = findViewById(R.id.empty_container);
        emptyText = (TextView) emptyContainer.findViewById(R.id.tv_empty);
        actionButton = (Button) emptyContainer.findViewById(R.id.bt_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a history fetch (-1), the button shows the held history, or reloads the
                // available list from page 1 when none is held. After an available fetch (4), it
                // shows the held history or does nothing when none is held.
                if (requestStatus == -1) {
                    if (historyCoupons != null) {
                        clearCoupons();
                        coupons.addAll(historyCoupons);
                        couponAdapter.notifyDataSetChanged();
                    } else {
                        resetPage();
                        fetchAvailableCoupons(pageNo);
                    }
                } else if (requestStatus == 4) {
                    if (historyCoupons != null) {
                        clearCoupons();
                        coupons.addAll(historyCoupons);
                        couponAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        // 初始化 list view
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Runs on every notifyDataSetChanged: an empty list gets the no-available text with no
        // button, and a non-empty one gets the header. Callers that need the button call
        // showEmptyState again after notifying.
        couponAdapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        if (coupons.isEmpty()) {
                            showEmptyState(true, false);
                        } else {
                            showCouponList();
                        }
                    }
                }
        );
        recyclerView.setAdapter(couponAdapter);
        couponAdapter.setClickListener(this);
    }

    /**
     * 显示可用优惠券列表
     */
    private void showCouponList() {
        listHeader.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        // initData must come before initViews, because initViews registers the observer on the
        // adapter created here and reads the coupons list it sets up.
        initData();
        initViews(layoutRes);
        // A negative cached count means unknown, so the server is queried; zero or more loads the
        // matching list at once.
        if (availableCouponCount < 0) {
            queryUsefulCouponCount();
        } else {
            loadCouponsForCount(availableCouponCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1924 is the request code ExchangeCouponActivity.start uses, and that page sets RESULT_OK
        // only after a successful bind. The count is raised locally without a server query, for
        // example from 2 to 3, and passed to the adapter.
        if (requestCode == 1924 && resultCode == RESULT_OK) {
            resetPage();
            fetchAvailableCoupons(pageNo);
            availableCouponCount = availableCouponCount + 1;
            if (couponAdapter != null) {
                couponAdapter.setAvailableCount(availableCouponCount);
            }

        }
    }

}
