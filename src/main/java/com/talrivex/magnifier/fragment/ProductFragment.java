/*
 * Builds a tabbed product screen: a title bar whose button opens a web detail page for signed-in
 * users or shows a login prompt otherwise, above a ViewPager joined to a FixedIndicatorView. The
 * Context saved in onAttach is read later by initViews and TabAdapter, so both only work after
 * attachment. In onCreateViewLazy the content view is set first, then the page list is filled, the
 * views are found and styled, and last an IndicatorViewPager links indicator and pager through
 * TabAdapter. TabAdapter takes its tab count from its titles array and its pages from the shared
 * fragments list at the same index.
 */
package com.talrivex.magnifier.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.features.FeaturesListFragment;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.ArrayList;

public class ProductFragment extends LazyFragment {

    private ViewPager viewPager;
    private FixedIndicatorView indicatorView;
    private static final int layoutRes = R.layout.fragment_product;
    private IndicatorViewPager indicatorViewPager;
    private Context context;
    private TitleBar titleBar;
    /**
     * Pages handed out by TabAdapter, indexed like its titles; it must hold at least as many
     * entries as there are titles, or getFragmentForPage reads past the end.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private void initViews() {

        titleBar = (TitleBar) findViewById(R.id.ttb);
        titleBar.setOnButtonsClickListener(new TitleBar.ButtonsClickListener() {
            @Override
            public void onButtonClick(View view) {
                // Checked on each tap, so a sign-in made elsewhere takes effect without rebuilding
                // this view.
                if (isLoggedIn()) {
                    WebActivity.openH5TrandDetail(ProductFragment.this.getActivity());
                } else {
                    showLoginDialog();
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        indicatorView = (FixedIndicatorView) findViewById(R.id.fxidv_indicator);
        // Tab text colours switch between the title-bar colour and gray as the selected tab
        // changes.
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(getContext(), R.color.color_title_bar, R.color.text_gray));

        // Inflated with no parent, so no parent layout params are applied before the indicator
        // takes it as its centre view.
        View centerView = LayoutInflater.from(context).inflate(R.layout.center_view_layout, null, false);

        indicatorView.setCenterView(centerView);

        // The sliding bar uses the title-bar colour; the two numbers are fixed sizes passed
        // straight to the bar.
        ColorBar scrollBar = new ColorBar(context, context.getResources().getColor(R.color.color_title_bar), 8);
        scrollBar.setWidth(200);
        indicatorView.setScrollBar(scrollBar);
    }

    // 检查用户是否登录
    protected boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    public void showLoginDialog() {
        MessageDialog dialog = new com.miberio.magnifier.widget.dialog.MessageDialog.Builder(getActivity())
                .setMessage(R.string.not_login_tip)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before LoginActivity starts, so it is not still
                        // open when the user returns.
                        LoginActivity.start(ProductFragment.this.getActivity());
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved for initViews and TabAdapter, which run later and read this field instead of
        // calling getContext().
        this.context = context;
    }

    @Override
    public void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Must come before initViews, whose findViewById calls search this layout.
        setContentView(R.layout.fragment_product);

        // 添加期货页面
        fragments.add(FeaturesListFragment.getInstance());
        // Runs before the IndicatorViewPager is built, because that constructor takes
        // indicatorView and viewPager, which stay null until initViews sets them.
        initViews();
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        // The child fragment manager keeps the pages nested inside this fragment rather than in
        // the activity.
        indicatorViewPager.setAdapter(new TabAdapter(getChildFragmentManager()));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private class TabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] titles = new String[]{"期货"};
        private LayoutInflater inflater;

        public TabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The tab count comes from titles, not from fragments; with one title exactly one page
            // is shown.
            return titles.length;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return fragments.get(position);

        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // convertView is a tab view offered for reuse; when it is null a new TextView is
            // inflated from tab_main, and either way the title for this position is then set.
            TextView textView = (TextView) convertView;
            if (convertView == null) {
                textView = (TextView) inflater.inflate(R.layout.tab_main, container, false);
            }
            textView.setText(titles[position]);
            return textView;
        }
    }

}
