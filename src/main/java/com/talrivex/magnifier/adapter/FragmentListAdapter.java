/*
 * Backs a ViewPager with a fixed list of Fragments, returning the list element at each position. A
 * null list gives no pages.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面为一组 Fragment
 */
public class FragmentListAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
