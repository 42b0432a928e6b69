/*
 * Shows the gold order list as three tabs over a pager that cannot be swiped, with pages supplied
 * by OrderPagerAdapter for the product passed in the intent. onCreate must run parserIntent, then
 * initData to build the adapter with that product, then initViews to attach the adapter and wire
 * the tabs. Only the tab at index 2 can be selected; tapping either other tab shows a coming-soon
 * toast and leaves the selection unchanged.
 */
package com.talrivex.magnifier.activity.futures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.OrderPagerAdapter;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesTradeRecord;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.view.ScrollableViewPager;
import com.miberio.magnifier.widget.TitleBar;

import java.util.List;

/**
 * 黄金 - 交易订单页面
 *
 */
public class OrderListActivity extends BaseActivity<Response<List<FuturesTradeRecord>>> {

    /**
     * Set by parserIntent before initData hands it to the adapter.
     */
    private Product product;
    private ScrollableViewPager viewPager;
    private OrderPagerAdapter adapter;
    // only tab index 2 can be selected
    private int currentTab = 2;

    /**
     * Parallel arrays indexed by tab position 0 to 2, filled together in initTabs and read by
     * selectTab.
     */
    private LinearLayout[] tabLayouts;
    private TextView[] tabTexts;
    private View[] tabIndicators;

    /**
     * Looks up each tab's layout, text and indicator by position and wires a click listener per
     * tab, then applies currentTab so the initial state matches the pager.
     */
    private void initTabs() {
        int[] llIds = new int[]{
                R.id.ll_cjd,
                R.id.ll_wtd,
                R.id.ll_jsd};
        int[] tvIds = new int[]{
                R.id.tv_cjd,
                R.id.tv_wtd,
                R.id.tv_jsd};

        int[] viewIds = new int[]{
                R.id.view_cjd,
                R.id.view_wtd,
                R.id.view_jsd
        };

        tabLayouts = new LinearLayout[3];
        tabTexts = new TextView[3];
        tabIndicators = new View[3];

        for (int i = 0; i < 3; i++) {
            tabTexts[i] = (TextView) findViewById(tvIds[i]);
            tabIndicators[i] = findViewById(viewIds[i]);
            tabLayouts[i] = (LinearLayout) findViewById(llIds[i]);
            // A final copy of the loop index is captured by the anonymous listener, so each tab
            // reports its own position.
            final int index = i;
            tabLayouts[index].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectTab(index);
                }
            });
        }
        selectTab(currentTab);
    }

    /**
     * Any index other than 2 returns before touching views, so currentTab, the highlight and the
     * pager page stay as they were. For index 2 the tab text is selected, its indicator turns
     * orange, the others go transparent, and the pager moves to that page.
     */
    private void selectTab(int tabIndex) {
        if (tabIndex != 2) {
            ToastUtil.show(R.string.features_coming_soon);
            return;
        } else {
            currentTab = tabIndex;
        }
        for (int i = 0; i < 3; i++) {
            tabTexts[i].setSelected(tabIndex == i);
            tabIndicators[i].setBackgroundResource(tabIndex == i ? R.color.color_orange
                    : R.color.transparent);
        }
        viewPager.setCurrentItem(currentTab);
    }


    /**
     * 进入订单列表页面
     */
    public static void start(Context context, Product product) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("product_product", product);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        String[] tabs = getResources().getStringArray(R.array.futures_orders_array);
        // The tab titles and the product go to the adapter; product must already be parsed, and
        // initViews needs this adapter.
        adapter = new OrderPagerAdapter(getSupportFragmentManager(), tabs, product);

    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar tbTitleBar = (TitleBar) findViewById(R.id.titleBar);
        tbTitleBar.setTitle(R.string.my_orders);
        viewPager = (ScrollableViewPager) findViewById(R.id.viewPager);
        // disable view pager  slide
        viewPager.setScrollable(false);
        viewPager.setAdapter(adapter);
        // initTabs below runs selectTab(2), which then moves the pager to page 2.
        viewPager.setCurrentItem(3);
        initTabs();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initData needs the product from the intent, and initViews attaches the
        // adapter built in initData.
        parserIntent(getIntent());

        initData();

        initViews(R.layout.activity_futures_order_list);

    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // Same key as written by start.
        product = (Product) intent.getSerializableExtra("product_product");
    }

}
