/*
 * Hosts the four main tabs in a ViewPager, a popup advertisement layer over the hall tab, and the
 * services started with the main screen. Tab state lives in currentTab and tabViews. Tab clicks,
 * onNewIntent and activity results all call viewPager.setCurrentItem, and the pager's
 * onPageSelected then marks the tab and notifies any listener registered for that page. Other code
 * calls showNotices and showPopupIfNeeded to fill and open the banner, and closing it animates the
 * content away and asks the hall fragment to save its home ads. onCreate starts push, server time
 * sync and a portrait-update receiver, which onDestroy stops and unregisters.
 */
package com.talrivex.magnifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.BannerAdapter;
import com.talrivex.magnifier.adapter.MainPagerAdapter;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.fragment.FinancingToBuyFragment;
import com.talrivex.magnifier.fragment.HallFragment;
import com.talrivex.magnifier.model.gson.NewsNoticeModel;
import com.talrivex.magnifier.model.newmodel.ServerTime;
import com.talrivex.magnifier.model.newmodel.ViewDisplay;
import com.talrivex.magnifier.model.newmodel.local.OnlineEnvironment;
import com.umeng.message.PushAgent;
import com.miberio.magnifier.ui.fragment.user.AccountFragment;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.widget.NoScrollViewPager;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    private PushAgent pushAgent;

    private NoScrollViewPager viewPager;

    /**
     * Holds at most one listener per page index. registerPageListener fills it and onPageSelected
     * calls it.
     */
    private Map<Integer, PageChangeListener> pageListeners;

    /**
     * Tab labels in TAB_TYPE order: hall, information, discovery, account. Each index must match
     * the pager position.
     */
    private TextView[] tabViews;

    private RollPagerView bannerView;

    private RelativeLayout popupLayout;

    /**
     * Index of the selected tab, kept equal to the pager position by selectTab.
     */
    private int currentTab = 0;

    //应用权限管理
    private boolean permissionsGranted = true;

    private void showRegisterDialog(String message) {
        new MessageDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Opens MainActivity with the tab index in the "position" extra, which onNewIntent reads to
     * switch tabs.
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    private BroadcastReceiver portraitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the portrait action is handled. It reloads the head picture of the account
            // fragment if the pager adapter already has that fragment.
            if (intent.getAction().equals("com.talrivex.magnifier.action.ACTION_UPDATE_PORTRAIT")) {
                if (viewPager.getAdapter() != null && viewPager.getAdapter() instanceof MainPagerAdapter) {
                    Fragment fragment = ((MainPagerAdapter) viewPager.getAdapter()).getFragment(TAB_TYPE.ACCOUNT);
                    if (fragment != null && fragment instanceof AccountFragment) {
                        ((AccountFragment) fragment).loadHeadPicture();
                    }
                }
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. The two must stay paired, because
     * unregistering a receiver that was never registered throws.
     */
    private void registerPortraitReceiver() {
        IntentFilter filter = new IntentFilter("com.talrivex.magnifier.action.ACTION_UPDATE_PORTRAIT");
        registerReceiver(portraitReceiver, filter);
    }

    private void unregisterPortraitReceiver() {
        unregisterReceiver(portraitReceiver);
    }

    private void initPush() {
        //在此处初始化，建议在Activity的onCreate方法中使用
        pushAgent = PushAgent.getInstance(this);
        pushAgent.onAppStart();
    }

    private void initViews() {
        Log.e(TAG, "initViews: first");
        tabViews = new TextView[4];
        tabViews[0] = (TextView) findViewById(R.id.tv_hall);
        tabViews[1] = (TextView) findViewById(R.id.tv_information);
        tabViews[2] = (TextView) findViewById(R.id.tv_discovery);
        tabViews[3] = (TextView) findViewById(R.id.tv_account);
        // The hall tab starts selected, matching currentTab 0 below.
        tabViews[0].setSelected(true);

        viewPager = (NoScrollViewPager) findViewById(R.id.atv_main_ViewPager_pager);
        viewPager.setNoScroll(true);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(pageChangeListener);
        // A limit of 3 with four tabs keeps every other tab's fragment alive once it has been
        // created, so switching tabs does not destroy them.
        viewPager.setOffscreenPageLimit(3);

        currentTab = 0;
        viewPager.setCurrentItem(currentTab);

        popupLayout = (RelativeLayout) findViewById(R.id.layout_pop_hall);
        bannerView = (RollPagerView) popupLayout.findViewById(R.id.advertisement_banner);
        bannerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes notices, the same list the banner adapter was built from in
                // showNotices. The reply arrives in onActivityResult, which looks only at the
                // result code.
                NewsNoticeModel.New news = notices.get(position);
                if (null != news) {
                    WebActivity.openAdBannerForResult(MainActivity.this, news, 1118);
                }
            }
        });
        Log.e(TAG, "initViews: last");
    }

    /**
     * 设置关闭闪屏广告按钮
     */
    private void setupCloseButton() {
        // Must run after initViews, which sets popupLayout.
        popupLayout.findViewById(R.id.btn_holding_advertising_close)
                .setOnClickListener(this);
    }

    private void showPopupContent() {
        popupLayout.findViewById(R.id.popup_content)
                .setVisibility(View.VISIBLE);
    }

    private void onBannerClose() {
        // Closing hides the popup with an animation and lets the hall fragment save its home ads,
        // if that fragment exists.
        hidePopup();
        HallFragment hallFragment = ((HallFragment) ((MainPagerAdapter) viewPager.getAdapter())
                .getFragment(TAB_TYPE.HALL));
        if (hallFragment != null) {
            hallFragment.saveHomeAds();
        }
    }

    private void hidePopup() {
        // The popup content plays the scale animation and is made invisible only when it ends.
        // onPopupHidden then decides what stays shown.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.image_scale_bottom_top);
        final View content = popupLayout.findViewById(R.id.popup_content);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                content.setVisibility(View.INVISIBLE);
                onPopupHidden();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        content.startAnimation(anim);
    }

    private boolean bannerHidden;

    private void onPopupHidden() {
        // The whole layer is removed first. With bannerHidden set, the layer comes back with only
        // the banner gone and the flag is cleared, so the flag acts for one hide. Otherwise the
        // banner is made visible again inside the hidden layer, ready for the next
        // showPopupIfNeeded.
        popupLayout.setVisibility(View.GONE);
        if (bannerHidden) {
            popupLayout.setVisibility(View.VISIBLE);
            popupLayout.findViewById(R.id.advertisement_banner)
                    .setVisibility(View.GONE);
            bannerHidden = false;
        } else {
            popupLayout.findViewById(R.id.advertisement_banner)
                    .setVisibility(View.VISIBLE);
        }
    }

    public void showPopupIfNeeded() {
        // Shows the layer, the banner and the content only when the layer is gone and the hall tab
        // is current. Calls on other tabs, or while the layer is showing, do nothing.
        if (popupLayout.getVisibility() == View.GONE && currentTab == TAB_TYPE.HALL) {
            popupLayout.setVisibility(View.VISIBLE);
            popupLayout.findViewById(R.id.advertisement_banner).setVisibility(View.VISIBLE);
            showPopupContent();
        }
    }

    public void selectTab(int index) {
        // Moves the selected state from the old tab label to the new one, and the same index does
        // nothing. index must be 0 to 3, because it indexes tabViews.
        if (index != currentTab) {
            tabViews[currentTab].setSelected(false);
            tabViews[index].setSelected(true);
            currentTab = index;
        }
    }

    public void registerPageListener(int index, PageChangeListener listener) {
        // The map is created on first use. A second listener for the same index replaces the
        // first.
        if (pageListeners == null)
            pageListeners = new HashMap<>();
        pageListeners.put(index, listener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every page change passes through here, so currentTab is in sync before that page's
            // listener runs.
            selectTab(position);
            if (pageListeners != null && pageListeners.get(position) != null)
                pageListeners.get(position).pageChange(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void showNotices(NewsNoticeModel notices) {
        if (notices != null) {
            // The list is stored for banner clicks. A new BannerAdapter is set only when the list
            // has entries, so an empty list leaves the previous banner in place.
            this.notices = notices.getNewsNoticeList();
            if (ListUtil.isNotEmpty(this.notices)) {
                BannerAdapter adapter = new BannerAdapter(this.notices, this, false);
                if (bannerView != null) {
                    bannerView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private List<NewsNoticeModel.New> notices;

    public boolean checkPermissionResults(@NonNull int[] grantResults) {
        // Any denied result makes this false, and the field is not reset here, so it stays false
        // on later calls. For example, {GRANTED, DENIED} returns false, and an empty array returns
        // the current value.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                permissionsGranted = false;
            } else {
                permissionsGranted &= true;
            }
        }
        return permissionsGranted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode, not requestCode, and most codes just switch tabs.
        switch (resultCode) {
            case 90006:
                viewPager.setCurrentItem(TAB_TYPE.HALL);
                break;
            case 90007:
                viewPager.setCurrentItem(TAB_TYPE.DISCOVERY);
                break;
            case 90008:
                viewPager.setCurrentItem(TAB_TYPE.ACCOUNT);
                break;
            case 90002:
                if (data != null) {
                    // The "activity" extra picks a follow-up step. A missing extra reads as 0,
                    // which matches no case.
                    switch (data.getIntExtra("activity", 0)) {
                        // The fragment is added over the whole content view and put on the back
                        // stack, so onBackPressed pops it before asking to exit.
                        case 90003:
                            // 融资买入
                            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FinancingToBuyFragment())
                                    .addToBackStack(null).commit();
                            break;
                        case 90004:
                            Intent stockHoldingIntent = new Intent(this, StockHoldingActivity.class);
                            startActivityForResult(stockHoldingIntent, 0);
                            break;
                        case 90005:
                            viewPager.setCurrentItem(TAB_TYPE.ACCOUNT);
                            break;
                    }
                }
                break;
            case RESULT_OK:
                // RESULT_OK selects the account tab and, if the account fragment exists, refreshes
                // its user info.
                viewPager.setCurrentItem(TAB_TYPE.ACCOUNT);
                if (viewPager.getAdapter() != null && viewPager.getAdapter() instanceof MainPagerAdapter) {
                    Fragment fragment = ((MainPagerAdapter) viewPager.getAdapter()).getFragment(TAB_TYPE.ACCOUNT);
                    if (fragment != null && fragment instanceof AccountFragment) {
                        ((AccountFragment) fragment).updateUserInfo(false);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The financing lobby, when shown, closes first.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }
        // With nothing to pop, back asks for confirmation. Only the positive button finishes the
        // activity, and the dialog can be cancelled.
        MessageDialog dialog = new MessageDialog.Builder(this)
                .setCancelable(true)
                .setMessage(R.string.exit_confirm)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_holding_advertising_close:
                onBannerClose();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews must come first, because setupCloseButton and the receiver's callback use the
        // popupLayout and viewPager that it sets.
        initViews();
        checkPermissions();
        setupCloseButton();
        initPush();
        ServerTime.scheduleSynchronize();//启动服务时间同步。
        ViewDisplay.fetchViewDisplay();//请求控制视图显示隐藏的服务器端开关。
        OnlineEnvironment.requestEnvironments();
        registerPortraitReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cn.bvin.lib.debug.SimpleLogger.log("activity", "主活动页------onDestroy");
        // Tearing down the main screen also releases the user session and stops the server time
        // sync started in onCreate.
        UserSession.getInstance().releaseInstance();
        ServerTime.stop();
        unregisterPortraitReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent above makes getIntent return this intent. A registration message takes
        // precedence. Otherwise a "position" extra switches tab without animation, and
        // onPageSelected updates the tab labels.
        if (intent.hasExtra("REGISTER_SUCCESS")) {
            showRegisterDialog(intent.getStringExtra("REGISTER_SUCCESS"));
        } else {
            if (intent.hasExtra("position") && viewPager != null) {
                int position = intent.getIntExtra("position", 0);
                Log.e(TAG, "onNewIntent: " + position);
                viewPager.setCurrentItem(position, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cn.bvin.lib.debug.SimpleLogger.log("activity", "主活动页------onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When any permission is denied, a dialog offers the app settings. However the dialog is
        // dismissed, its dismiss listener finishes the activity.
        if (!checkPermissionResults(grantResults)) {
            new MaterialDialog.Builder(this)
                    .title(R.string.mcam_permissions_needed)
                    .content(R.string.permission_error)
                    .positiveText(R.string.goto_setting)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startInstalledAppDetailsActivity(MainActivity.this);
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        cn.bvin.lib.debug.SimpleLogger.log("activity", "主活动页------onSaveInstanceState");
    }

    @Override
    protected void onStop() {
        super.onStop();
        cn.bvin.lib.debug.SimpleLogger.log("activity", "主活动页------onStop");
    }

    /**
     * Tab clicks only move the pager, and the selected state follows through onPageSelected.
     * Unknown views give -1, and a click on the current tab is ignored.
     */
    public void onTabClick(View view) {
        int index;
        switch (view.getId()) {
            case R.id.tv_hall:
                index = TAB_TYPE.HALL;
                break;
            case R.id.tv_information:
                index = TAB_TYPE.INFORMATION;
                break;
            case R.id.tv_discovery:
                index = TAB_TYPE.DISCOVERY;
                break;
            case R.id.tv_account:
                index = TAB_TYPE.ACCOUNT;
                break;
            default:
                index = -1;
                break;
        }
        if (index != currentTab && index != -1) {
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Tab indices shared by the pager, tabViews and onActivityResult.
     */
    public static final class TAB_TYPE {
        public static final int HALL = 0;
        public static final int INFORMATION = 1;
        public static final int DISCOVERY = 2;
        public static final int ACCOUNT = 3;
    }

    /**
     * Callback registered per page through registerPageListener and called with the page index
     * when that page is selected.
     */
    public interface PageChangeListener {
        void pageChange(int index);
    }
}
