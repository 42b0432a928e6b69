/*
 * Supplies the four pages of the home screen, keyed by the MainActivity.TAB_TYPE positions.
 * getItem creates the Fragment for a position. instantiateItem and destroyItem keep a map of the
 * Fragments that currently exist, so getFragment can return a live page or null.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.fragment.FoundFragment;
import com.talrivex.magnifier.fragment.HallFragment;
import com.talrivex.magnifier.fragment.ProductFragment;
import com.miberio.magnifier.ui.fragment.user.AccountFragment;

/**
 * 首页四个页面：大厅、期货、发现、账号，位置即 MainActivity.TAB_TYPE
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds only the pages that are currently attached, mapped by position.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position that matches none of the three cases gets the account page, so that case
        // also catches unknown positions.
        switch (position) {
            case MainActivity.TAB_TYPE.HALL:
                return new HallFragment();
            case MainActivity.TAB_TYPE.INFORMATION:
                return new ProductFragment();
            case MainActivity.TAB_TYPE.DISCOVERY:
                return new FoundFragment();
            default:
                return new AccountFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a Fragment the FragmentManager already holds, such as one
        // restored after recreation, instead of calling getItem; storing its result keeps the map
        // pointing at the page actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Once a page is destroyed its entry is removed, so getFragment returns null for it.
        fragments.remove(position);
    }

    /**
     * 某一位置上已建好的页面；还没建时为 null
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at four pages, matching the cases in getItem.
        return 4;
    }
}
