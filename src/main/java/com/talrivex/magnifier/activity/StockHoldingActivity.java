/*
 * Hosts two pages in a ViewPager, holdings at index 0 and favourites at index 1, kept in step with
 * a two-part TabSwitcher. Tapping a tab moves the pager, and swiping reaches onPageSelected, which
 * checks the matching tab and sets the background. currentPage records the last page handled, so
 * repeated events for the same page do nothing. The holdings fragment reports buy taps and
 * background changes through HoldingActionListener, and a result from the search screen refreshes
 * the favourites page.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FragmentListAdapter;
import com.talrivex.magnifier.fragment.FavStockFragment;
import com.talrivex.magnifier.fragment.StockHoldingFragment;
import com.miberio.magnifier.widget.TabSwitcher;

import java.util.ArrayList;
import java.util.List;

public class StockHoldingActivity extends BaseActivity implements View.OnClickListener
        , StockHoldingFragment.HoldingActionListener, TabSwitcher.OnTabSwitchListener {
    private static final int TAB_LEFT = 0;
    private static final int TAB_RIGHT = 1;

    private LinearLayout backgroundLayout;
    private ViewPager viewPager;
    private TabSwitcher tabSwitcher;
    private FragmentListAdapter pagerAdapter;

    /**
     * Last background reported by the holdings fragment, with background_05 as the default. It is
     * applied again whenever the left page is selected.
     */
    private int backgroundResId = R.drawable.background_05;
    private int currentPage = 0;

    private void initViews() {
        backgroundLayout = (LinearLayout) findViewById(R.id.stock_holding_background);
        tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        viewPager = (ViewPager) findViewById(R.id.stock_viewpager);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new StockHoldingFragment());
        fragmentList.add(new FavStockFragment());

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Keeping one page on each side alive means that, with only two pages, both fragments stay
        // created.
        viewPager.setOffscreenPageLimit(1);
        currentPage = viewPager.getCurrentItem();

        tabSwitcher.setOnTabSwitchListener(this);

        findViewById(R.id.iv_search).setOnClickListener(this);
    }

    /**
     * Returns result code 90002 with extra "activity" = 90003 to the caller, then closes this
     * screen.
     */
    @Override
    public void onBuyClicked() {
        Intent intent = new Intent();
        intent.putExtra("activity", 90003);
        setResult(90002, intent);
        finish();
    }

    @Override
    public void onStatusBackgroundChanged(int backgroundResId) {
        // The value is always stored but only applied while the left tab is checked; otherwise
        // onPageSelected(0) applies it later.
        this.backgroundResId = backgroundResId;
        if (tabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
            backgroundLayout.setBackgroundResource(this.backgroundResId);
        }
    }

    @Override
    public void onTabSwitch(TabSwitcher switcher, TabSwitcher.Part part) {
        // The currentPage checks skip moving to the page already shown. onPageSelected then
        // updates currentPage and the background.
        if (part == TabSwitcher.Part.Left && currentPage != 0) {
            viewPager.setCurrentItem(TAB_LEFT);
        } else if (part == TabSwitcher.Part.Right && currentPage != 1) {
            viewPager.setCurrentItem(TAB_RIGHT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the search request returning RESULT_UPDATE_FAV triggers a refresh. The adapter and
        // the fragment are both null-checked before use.
        if (requestCode == StockSearchActivity.REQUEST_CODE_SEARCH && resultCode == StockSearchActivity.RESULT_UPDATE_FAV) {
            // 自选股搜索界面
            if (pagerAdapter != null) {
                FavStockFragment favStockFragment = (FavStockFragment) pagerAdapter.getFragment(TAB_RIGHT);
                if (favStockFragment != null) {
                    favStockFragment.refresh();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_holding);

        initViews();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The right page always uses background_05. The left page gets the stored holdings
            // background back through onStatusBackgroundChanged, which applies it because the left
            // tab has just been checked.
            if (position != currentPage) {
                if (position == TAB_LEFT) {
                    tabSwitcher.setCheckedPart(TabSwitcher.Part.Left);
                    onStatusBackgroundChanged(backgroundResId);
                } else if (position == TAB_RIGHT) {
                    tabSwitcher.setCheckedPart(TabSwitcher.Part.Right);
                    backgroundLayout.setBackgroundResource(R.drawable.background_05);
                }
                currentPage = position;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search screen's result comes back through onActivityResult.
            case R.id.iv_search:
                StockSearchActivity.start(this);
                break;
        }
    }
}
