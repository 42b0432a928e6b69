/*
 * Pager adapter for the futures order screen. Page count and titles come from the titles array.
 * Only position 2 gets a real OrderListFragment built from the product, and every other position
 * gets an empty Fragment.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrivex.magnifier.fragment.features.OrderListFragment;
import com.talrivex.magnifier.model.newmodel.Product;

/**
 * 期货订单页的分页：成交单、委托单、结算单。只有结算单（第 2 页）有内容：该品种资金类型
 * （现金大厅 0，积分大厅 1）的已平仓订单。
 */
public class OrderPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final Product product;

    public OrderPagerAdapter(FragmentManager fm, String[] titles, Product product) {
        super(fm);
        this.titles = titles;
        this.product = product;
    }

    @Override
    public Fragment getItem(int position) {
        // A lobby type of 1 passes 0 to newInstance; any other lobby type passes 1.
        if (position == 2) {
            return OrderListFragment.newInstance(product.getLobbyType() == 1 ? 0 : 1, product);
        }
        return new Fragment();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
