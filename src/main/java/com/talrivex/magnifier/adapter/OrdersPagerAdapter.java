/*
 * Pager adapter for the spot order screen: it maps each page position to a fragment built from the
 * same Product, and takes the page count and titles from the array the caller supplies.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrivex.magnifier.fragment.commodity.BargainOrdersFragment;
import com.talrivex.magnifier.fragment.commodity.EntrustOrdersFragment;
import com.talrivex.magnifier.fragment.commodity.StopLossProfitFragment;
import com.talrivex.magnifier.model.newmodel.Product;

/**
 * 现货订单页签：成交单、委托单、止盈止损单（顺序同 R.array.commodity_orders_array）
 */
public class OrdersPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final Product product;

    public OrdersPagerAdapter(FragmentManager fm, String[] titles, Product product) {
        super(fm);
        this.titles = titles;
        this.product = product;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return BargainOrdersFragment.newInstance(product);
        } else if (position == 1) {
            return EntrustOrdersFragment.newInstance(product);
        }
        // Any position other than 0 or 1 falls through to here, so a titles array longer than
        // three would show extra stop-loss/profit pages.
        return StopLossProfitFragment.newInstance(product);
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
