/*
 * Tabbed orders screen for one product. start packs the product and a starting tab index into the
 * intent, and onCreate reads them back before building a ViewPager of order pages linked to a
 * sliding tab strip. readIntent must run before initViews, because the adapter and the initial
 * page both use the fields it fills.
 */
package com.talrivex.magnifier.activity.commodity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.OrdersPagerAdapter;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Product;
import com.miberio.magnifier.widget.SlidingTabLayout;

public class CommodityOrdersActivity extends BaseActivity {
	/**
	 * Tab index to open first; 0 when the extra is missing.
	 */
	private int position;
	private Product product;

	private void initViews(){
		SlidingTabLayout slidingTab = (SlidingTabLayout) findViewById(R.id.sliding_tab);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(createAdapter());
		// Set after the adapter, since the page index only means something once the pager has
		// pages.
		viewPager.setCurrentItem(position);

		slidingTab.setDistributeEvenly(true);
		slidingTab.setTitleTextColor(getResources().getColorStateList(R.color.sliding_tab_commodity_orders));
		slidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.color_gold));

		// The strip is linked last, after its colours and even spacing are set and the pager
		// already holds its adapter.
		slidingTab.setViewPager(viewPager);
	}

	public static void start(Activity activity, Product product) {
        // Opens the first tab, index 0.
        start(activity, product, 0);
	}

	public static void start(Activity activity, Product product, int position) {
		Intent intent = new Intent(activity, CommodityOrdersActivity.class);
		intent.putExtra("product_product", product);
        intent.putExtra("position", position);
		activity.startActivity(intent);
	}

	private void readIntent(Intent intent) {
		if(intent != null){
			// product stays null when the extra is absent, and the adapter then receives null.
			product = (Product) intent.getSerializableExtra("product_product");
            position = intent.getIntExtra("position", 0);
		}
	}

	private PagerAdapter createAdapter(){
		String[] tabTitle = getResources().getStringArray(R.array.commodity_orders_array);
		// Tab titles come from a string array resource; each page receives the same product.
		return new OrdersPagerAdapter(getSupportFragmentManager(),tabTitle,product);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_orders);
		readIntent(getIntent());
		initViews();
	}

}
