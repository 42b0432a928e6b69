/*
 * Runs the trading screen for one futures product, passed in as a serialized Product argument.
 * Three WebView charts (flash, intraday and K-line) are loaded from bundled HTML pages and fed
 * JSON through javascript: URLs; a quotation panel and a live-holding panel sit in the same
 * container, and five tabs switch which one shows. A footer shows one of five account states, and
 * the long and short buttons fetch the product's trading status, then either place a saved quick
 * order or open the pay screen. The host activity pushes quote JSON into setFuturesQuotaData and
 * ticks onEndOfSchedule. Both drive the shared fields mFuturesQuotaData, mKlineTime and the
 * per-chart load flags.
 */
package com.talrivex.magnifier.fragment.features;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.RequestListener;
import cn.bvin.lib.module.net.volley.VolleyRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.futures.GoldPayActivity;
import com.talrivex.magnifier.activity.futures.QuickBuySettingActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.chart.TrendViewModel1;
import com.talrivex.magnifier.model.gson.TradeInfo;
import com.talrivex.magnifier.model.gson.coin.ScoreModel;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.model.newmodel.futures.FutureLiveEntity;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.futures.FuturesStatus;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.CouponFetcher;
import com.talrivex.magnifier.presenter.FuturesPayPresenter;
import com.talrivex.magnifier.presenter.OrderQueryPresenter;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.miberio.magnifier.db.greendao.DaoManager;
import com.miberio.magnifier.db.greendao.KlineModel;
import com.miberio.magnifier.db.greendao.KlineModelDao;
import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.ui.fragment.user.AccountView;
import com.miberio.magnifier.utils.BigDecimalUtil;
import com.miberio.magnifier.utils.DateUtil;
import com.miberio.magnifier.utils.DisplayUtil;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.MarketTimes;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.utils.aaron.NoScrollWebView;
import com.miberio.magnifier.utils.aaron.WebViewProvider;
import com.miberio.magnifier.widget.HoldingLiveView;
import com.miberio.magnifier.widget.QuotationView;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the buy buttons, the footer buttons and the K-line period popup items in one
 * onClick, dispatching by view id. It also serves as an AccountView, so account requests report
 * back through onResponse and onError.
 */
public class GoldBuyFragment extends BaseFragment implements View.OnClickListener, AccountView {

    private static final String TAG = "GoldBuyFragment";

    private static final int layoutId = R.layout.fragment_gold_buy;

    /**
     * Tick counter for onEndOfSchedule. It starts at 1, so the first heavy refresh comes after 59
     * ticks, when it reaches 60. After that it is reset to 0, and each later refresh comes every
     * 60 ticks.
     */
    private int mCounter = 1;
    /**
     * Request code used to open the protocol page. onActivityResult resumes buying only when this
     * code returns with result 90009.
     */
    public static final int BUY_POSITION = 100;
    /**
     * Assigned only in startQuickBuySettingActivity from MarketTimes. Until then it stays null, so
     * buyQuickly shows the generic alert and onEndOfSchedule skips the trend and K-line refresh.
     */
    private MarketInfo mCurrentMarketInfo;
    /**
     * Set true once score activation succeeds. On the next onResume, showAvailableScore redraws
     * the score footer and clears the flag, so the refresh happens once per activation.
     */
    private boolean isScoreActive = false;
    /**
     * Last value handed to updateBalance. Whether it refers to cash or score depends on the
     * product's lobby type.
     */
    private BigDecimal balance;// 保存当前已激活账户可用资金

    private static final int K_SCREEN_SHOW_COUNT = 40;
    private static final int K_SF_COUNT          = 50;
    private static final int K_SCROLL_COUNT      = 10;
    private AnimationDrawable mQuestionDrawable;
    /**
     * Read from the fragment arguments in onCreate. Most methods dereference it without a null
     * check, so the fragment must be created through newInstance with a product.
     */
    protected Product         mProduct;
    /**
     * Trade direction chosen by the last buy button tap. pay turns it into trade type 0 for long
     * and 1 for short, and getCurrentBuyPrice uses it to pick the ask or bid price.
     */
    protected boolean         mIsLongPosition;
    private   View            mChangeAccountLayout;// 资金变动
    private   TextView        mFundTagTV;
    private   TextView        mFundTV;
    private   TextView        mInsertAmtBtn;
    /**
     * Parsed from the JSON pushed by the host. It stays null until the first quote arrives, and
     * while it is null requestFutureStatus refuses to start a purchase.
     */
    protected FuturesQuotaData mFuturesQuotaData;

    private TextView mLastPriceTV;           //当前价格（红色或绿色）
    private TextView mPriceChangePercentTV;  //涨跌幅

    private TextView mLookDetailTV;
    private TextView mProfitValTV;// 预计盈利
    private View mGoldHoldingLayout;
    protected GoldHoldingActivity mActivity;
    private TextView mGoldholdingStateTV;
    private View mIgCloseOutSD;// 资金不足强平提示
    /**
     * Trading status fetched by requestFutureStatus just before buyFutures. buyFutures returns
     * early while it is null.
     */
    private FuturesStatus mFuturesStatus;

    /**
     * These five values select a layout in showFooterView. None of them has any other meaning in
     * this code.
     */
    public static final int HEADVIEW_SIGN = 100100;
    public static final int HEADVIEW_ACTIVATE_ACCOUNT = 100200;
    public static final int HEADVIEW_HOLDING = 100300;
    public static final int HEADVIEW_FUND = 100400;
    public static final int HEADVIEW_SCORE = 100500;

    /**
     * Last TradeInfo seen by updateMarketInformationView. buyQuickly uses it to build the
     * not-trading message.
     */
    private TradeInfo  tradeInfo;


    private TextView[]         mTextViews;
    private View[]             mViewBottomLines;
    private View[]             mTabBtns;
    private HoldingLiveView    mHoldingLiveView;
    private QuotationView      mQuotationView;
    private RelativeLayout     mRelativeLayout;
    private PopupWindow        mPopupWindow;
    /**
     * Index i matches tab i, so slot 0 belongs to the first tab and slots 1 and 2 to the next two.
     * The slots are nulled in onDestroyView, but the array itself is kept.
     */
    private NoScrollWebView[]  mWebViews;// 闪电图、分时图、K线图
    /**
     * These three arrays run in parallel by tab index. Indices 0 to 2 drive the WebViews, 3 the
     * quotation panel and 4 the holding panel.
     */
    private final int[] mTVIds   = new int[]{R.id.tv_sdt, R.id.tv_fst, R.id.tv_kxt, R.id.tv_pk, R.id.tv_zb};
    private final int[] mViewIds = new int[]{R.id.view_sdt, R.id.view_fst, R.id.view_kxt, R.id.view_pk,
                                             R.id.view_zb};
    private final int[] mLLIds   = new int[]{R.id.btn_sdt, R.id.btn_fst, R.id.btn_kxt, R.id.btn_pk, R.id.btn_zb};


    /**
     * Each flag turns true the first time its page reports 100% progress and is never cleared in
     * this fragment instance. checkWebView relies on them to avoid reloading a bundled page that
     * has already loaded.
     */
    private boolean mSDTLoadCom  = false;
    private boolean mFSTLoadCom  = false;
    private boolean mKXTLoadCom  = false;
    /**
     * Candle period in minutes, sent as the num parameter of the K-line request; 1440 means day
     * candles. Dismissing the popup sets it to 0, which differs from every menu option, so the
     * next pick always reloads.
     */
    private int     mKlineTime   = 1440;

    /**
     * The K-line tab does not switch views directly. It opens the period popup, and the chosen
     * item switches to the chart through onDropDownItemClick.
     */
    private View.OnClickListener mCheckWVListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sdt:
                    checkWebView(0);
                    break;
                case R.id.btn_fst:
                    checkWebView(1);
                    break;
                case R.id.btn_kxt:
                    showPopupWindow(v);
                    break;
                case R.id.btn_pk:
                    checkWebView(3);
                    break;
                case R.id.btn_zb:
                    checkWebView(4);
                    break;
            }
        }
    };


    /**
     * All three chart WebViews share this client. Progress can reach 100 more than once, so the
     * load flags let only the first completion trigger the data push. The flash chart only closes
     * the progress dialog, while the intraday and K-line charts start a data request whose
     * response closes it.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            if (progress == 100) {// 当页面加载完毕
                if (webView == mWebViews[0] && !mSDTLoadCom) {
                    mSDTLoadCom = true;
                    SimpleLogger.log("trace","闪电图加载完成");
                    ProgressDialog.dismissProgress();
                } else if (webView == mWebViews[1] && !mFSTLoadCom) {// 保证只加载一次网页
                    mFSTLoadCom = true;
                    SimpleLogger.log("trace","分时图加载完成");
                    requestTrendData();
                } else if (webView == mWebViews[2] && !mKXTLoadCom) {
                    mKXTLoadCom = true;
                    SimpleLogger.log("trace","K线图加载完成");
                    requestKlineData1();
                }
            }
        }
    };



    /**
     * The product is stored under the key "product_product", which onCreate reads back, so the two
     * must stay in step.
     */
    public static GoldBuyFragment newInstance(Product product) {
        GoldBuyFragment fragment = new GoldBuyFragment();
        Bundle          bundle   = new Bundle();
        bundle.putSerializable("product_product", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is set only when the host is a GoldHoldingActivity. Under any other host the
        // login and activation checks return false, and the calls that go through mActivity do
        // nothing.
        if (activity instanceof GoldHoldingActivity) {
            mActivity = (GoldHoldingActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mProduct stays null, and later view setup that dereferences it will
        // fail.
        if (getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable("product_product");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered on every view creation and unregistered in onDestroyView.
        // Keeping the two calls paired matters, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.talrivex.magnifier.ACTION_KHTML_BTNS_STATUS");
        getActivity().registerReceiver(this.mKHtmlReceiver, localIntentFilter);
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. initViews must come before initListeners, which uses the text views
        // it finds. initWebView builds mTabBtns and mTextViews, which requestKlineDisplay then
        // touches.
        initViews();
        initTradeRuleView();
        initWebView();
        initListeners();
        requestKlineDisplay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the three WebViews and both custom panels from the container before the
        // references are dropped.
        mRelativeLayout.removeAllViews();
        getActivity().unregisterReceiver(this.mKHtmlReceiver);
        if (mWebViews[0] != null) {
            mWebViews[0] = null;
        }
        if (mWebViews[1] != null) {
            mWebViews[1] = null;
        }
        if (mWebViews[2] != null) {
            mWebViews[2] = null;
        }
    }


    /**
     * Creates the quotation panel, which checkWebView later shows or hides. The first fetch is
     * sent only if the new view is already visible.
     */
    private void initQuotationView() {
        mQuotationView = new QuotationView(mActivity);
        mQuotationView.setProduct(mProduct);
        requestQuotationData();
    }
    /**
     * Creates the live-holding panel for this product and asks for its first position snapshot
     * right away.
     */
    private void initHoldingLiveView() {
        mHoldingLiveView = new HoldingLiveView(getActivity(), mProduct);
        requestLiveEntity();
    }


    private void initViews() {
        mLastPriceTV = (TextView) getView().findViewById(R.id.tv_last_price);
        mPriceChangePercentTV = (TextView) getView().findViewById(R.id.tv_change_precent_price);

        // Opening the rules also marks them read for this instrument code and lobby type. That
        // stops the question-mark animation the next time updateTradeRuleQuestion runs.
        getView().findViewById(R.id.tv_trade_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.openTradeRule(mActivity, mProduct);
                String symbol = mProduct.getInstrumentCode();
                int    type   = mProduct.getLobbyType();
                AppPrefs.getInstance().setTradeRuleRead(symbol, type);
            }
        });

        mLookDetailTV = (TextView) getView().findViewById(R.id.tv_detail);
        mProfitValTV = (TextView) getView().findViewById(R.id.tv_profit_val);
        mGoldholdingStateTV = (TextView) getView().findViewById(R.id.tv_goldholding_state);
        mIgCloseOutSD = getView().findViewById(R.id.ig_close_out_sdpc);
        mIgCloseOutSD.setOnClickListener(this);
        mFundTagTV = (TextView) getView().findViewById(R.id.tv_amt_status);
        mFundTV = (TextView) getView().findViewById(R.id.tv_amt);
        mInsertAmtBtn = (TextView) getView().findViewById(R.id.btn_insert_amt);
        mChangeAccountLayout = getView().findViewById(R.id.layout_amt);
        mGoldHoldingLayout = getView().findViewById(R.id.layout_goldholding);
    }

    private void initTradeRuleView() {
        if (mProduct != null) {
            // For a product with id 3 the rule block is made INVISIBLE, which keeps its space, and
            // mQuestionDrawable stays null, so updateTradeRuleQuestion does nothing for it.
            if (shouldOpenTradeRule()) {
                getView().findViewById(R.id.trade_rule).setVisibility(View.VISIBLE);
                mQuestionDrawable = (AnimationDrawable) ((ImageView) getView().findViewById(R.id.iv_trade_rule_question))
                        .getBackground();
            } else {
                getView().findViewById(R.id.trade_rule).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The order of addView sets the stacking order in the RelativeLayout. Only visibility, set by
     * checkWebView, decides which child is seen. Each slot is still null when passed to
     * createWebView, because the array was just allocated.
     */
    private void initWebView() {
        initPopupWindow();

        mRelativeLayout = (RelativeLayout) getView().findViewById(R.id.rl_webview);
        mWebViews = new NoScrollWebView[3];
        mWebViews[0] = WebViewProvider.getInstance(getActivity()).createWebView(mWebViews[0]);
        mRelativeLayout.addView(mWebViews[0]);

        mWebViews[1] = WebViewProvider.getInstance(getActivity()).createWebView(mWebViews[1]);
        mRelativeLayout.addView(mWebViews[1]);

        mWebViews[2] = WebViewProvider.getInstance(getActivity()).createWebView(mWebViews[2]);
        mRelativeLayout.addView(mWebViews[2]);

        initQuotationView();
        mRelativeLayout.addView(mQuotationView);

        initHoldingLiveView();
        mRelativeLayout.addView(mHoldingLiveView);

        // Looks up each tab's label, underline and button by the parallel id arrays. Every button
        // gets the same listener, which tells them apart by id.
        mTextViews = new TextView[5];
        mViewBottomLines = new View[5];
        mTabBtns = new View[5];
        for (int i = 0; i < 5; i++) {
            mViewBottomLines[i] = getView().findViewById(mViewIds[i]);
            mTextViews[i] = (TextView) getView().findViewById(mTVIds[i]);
            mTabBtns[i] = getView().findViewById(mLLIds[i]);
            mTabBtns[i].setOnClickListener(mCheckWVListener);
        }
        // The intraday chart is shown first. This loads fs.html and opens a progress dialog that
        // stays up until the first trend response or error.
        checkWebView(1);// 默认显示分时图
    }

    private void initPopupWindow() {
        View     contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_kline, null);
        LinearLayout viewGroup = (LinearLayout) contentView;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(this);
            }
        }
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                       ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setClippingEnabled(true);
    }

    /**
     * Switches the visible chart or panel and restyles the tabs. Any index other than 2 resets the
     * K-line tab label, because onDropDownItemClick relabels it with the chosen period. For
     * example, index 3 shows the quotation panel, hides all three WebViews and the holding panel,
     * and selects only tab 3.
     */
    private void checkWebView(int checkIndex) {

        if (checkIndex != 2) {
            mTextViews[2].setText(R.string.kline_chart);
        }
        for (int i = 0; i < 5; i++) {
            if (i < 3) {// 闪电图、分时图、K线三张图片 webview
                mWebViews[i].setVisibility(i == checkIndex ? View.VISIBLE : View.GONE);
            } else if (i == 3) {
                mQuotationView.setVisibility(i == checkIndex ? View.VISIBLE : View.GONE);
            } else if (i == 4) {
                mHoldingLiveView.setVisibility(i == checkIndex ? View.VISIBLE : View.GONE);
            }

            //选中字体颜色改变
            mTextViews[i].setSelected(i == checkIndex);
            mViewBottomLines[i].setBackgroundResource(i == checkIndex ? R.color.color_orange : R.color.transparent);
        }

        // The flash and intraday pages load only on their first visit. Later visits just change
        // visibility, without a progress dialog or a reload.
        if (checkIndex == 0 && !mSDTLoadCom) {//闪电图
            ProgressDialog.showProgress(getActivity());
            mWebViews[0].loadUrl("file:///android_asset/charthtmls/sd.html");// 本地sd html文件
            mWebViews[0].setWebChromeClient(mWebChromeClient);

            if (mProduct.getDecimalPlaces() != null) {//设置js变量的小数位数
                // The decimal places are sent to the page as a string argument to setAccuracy. The
                // call is skipped when the product has no value for them.
                mWebViews[0].loadUrl("javascript:setAccuracy('" + mProduct.getDecimalPlaces() + "')");
            }

        }
        else if (checkIndex == 1 && !mFSTLoadCom) {
            ProgressDialog.showProgress(getActivity());
            mWebViews[1].loadUrl("file:///android_asset/charthtmls/fs.html");
            mWebViews[1].setWebChromeClient(mWebChromeClient);
            if (mProduct.getDecimalPlaces() != null) {
                mWebViews[1].loadUrl("javascript:setAccuracy('" + mProduct.getDecimalPlaces() + "')");
            }
        }
        else if (checkIndex == 2){
            ProgressDialog.showProgress(getActivity());
            if (mKXTLoadCom) {
                requestKlineData1();
            } else {
                mWebViews[2].loadUrl("file:///android_asset/charthtmls/k.html");
                mWebViews[2].setWebChromeClient(mWebChromeClient);
            }
        }
    }

    /**
     * First tap shows the popup; a tap while it is open closes it and zeroes mKlineTime. The
     * content is measured with spec 0 (UNSPECIFIED) to learn its width before it is shown. For
     * example, a 200px tab and a 120px popup give xoff = 100 - 60 = 40, which centers the popup
     * under the tab.
     */
    private void showPopupWindow(View v) {
        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {
                View contentView = mPopupWindow.getContentView();
                contentView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                int xoff = v.getWidth() / 2 - contentView.getMeasuredWidth() / 2;
                mPopupWindow.showAsDropDown(v, xoff, 0);
            } else {
                mKlineTime = 0;
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * The buy buttons have no case of their own in onClick, so they reach the default branch with
     * its login and activation checks.
     */
    private void initListeners() {
        getView().findViewById(R.id.buy_long_position).setOnClickListener(this);
        getView().findViewById(R.id.buy_short_position).setOnClickListener(this);
        mLookDetailTV.setOnClickListener(this);
        mProfitValTV.setOnClickListener(this);
        mInsertAmtBtn.setOnClickListener(this);
        if (shouldOpenTradeRule()) {
            getView().findViewById(R.id.trade_rule).setOnClickListener(this);
        }
    }

    /**
     * Product id 3 is the only product excluded from the trade-rule entry. A null product is
     * excluded as well.
     */
    private boolean shouldOpenTradeRule() {
        return mProduct != null && mProduct.getId() != 3;
    }

    private void showUserSignView() {
        if (isAdded()) {
            showFooterView(HEADVIEW_SIGN);
        }
    }

    private void showActiveAccountView() {
        if (isUserLogin() && isAdded()) {
            showFooterView(HEADVIEW_ACTIVATE_ACCOUNT);
        }
    }

    /**
     * Used for the no-position state. Lobby type 1 gets the cash footer and any other lobby type
     * the score footer. Nothing changes unless the user is logged in and the account is active.
     */
    public void showBalanceView() {//未持仓
        if (isUserLogin() && isAvailableAccountActive()) {

            if (mProduct.getLobbyType() == 1) {// 现金
                if (isAdded()) {
                    showFooterView(HEADVIEW_FUND);
                }
            } else { // 积分
                if (isAdded()) {
                    showFooterView(HEADVIEW_SCORE);
                }
            }

        }
    }

    public void showHoldingView() {
        if (isAdded()) {
            showFooterView(HEADVIEW_HOLDING);
        }
    }

    /**
     * Delegates to the host. Without a GoldHoldingActivity host it always reports inactive.
     */
    private boolean isAvailableAccountActive() {// 判断账户管理的当前产品对应为激活状态
        return mActivity != null ? mActivity.isAvailableAccountActive() : false;
    }


    /**
     * 展示积分账户点亮
     */
    private void showAvailableScore() {
        if (UserSession.getInstance().isLoggedIn()) {//只有在登录之后才会来展示获取激活积分
            isScoreActive = false;
            if (isAdded()) {
                showFooterView(HEADVIEW_SCORE);
            }
        }
    }

    /**
     * 账户区域的显示
     *
     * @param type GoldBuyFragment#HEADVIEW_SIGN
     *             GoldBuyFragment#HEADVIEW_ACTIVATE_ACCOUNT
     *             GoldBuyFragment#HEADVIEW_HOLDING
     *             GoldBuyFragment#HEADVIEW_FUND
     *             GoldBuyFragment#HEADVIEW_SCORE
     */
    protected void showFooterView(final int type) {
        mInsertAmtBtn.setCompoundDrawables(null, null, null, null);// 去图标
        View footView = getView();
        switch (type) {
            case HEADVIEW_SIGN:
                Log.e("showFooterView", "showFooterView: 未登录  TODO");
                // The login and register buttons get their listeners only when this state is
                // shown.
                if (footView != null) {
                    footView.findViewById(R.id.layout_no_login).setVisibility(View.VISIBLE);// 显示登陆按钮
                    footView.findViewById(R.id.btn_gold_buy_login).setOnClickListener(this);
                    footView.findViewById(R.id.btn_gold_buy_register).setOnClickListener(this);
                    mGoldHoldingLayout.setVisibility(View.INVISIBLE);
                    mChangeAccountLayout.setVisibility(View.GONE);
                }
                break;

            case HEADVIEW_ACTIVATE_ACCOUNT:
                Log.e("showFooterView", "showFooterView: 未激活");
                if (footView != null) {
                    footView.findViewById(R.id.layout_no_login).setVisibility(View.GONE);
                }
                mGoldHoldingLayout.setVisibility(View.INVISIBLE);
                mChangeAccountLayout.setVisibility(View.VISIBLE);
                mFundTV.setText("--");
                // For the activation state the button text depends on the lobby type. That text
                // later decides between cash and score activation.
                if (mProduct.getLobbyType() == 1) {// 现金账户点亮
                    mInsertAmtBtn.setText(R.string.active_account);
                    mFundTagTV.setText(R.string.available_fund_goldhoding);
                } else { // 积分点亮
                    mInsertAmtBtn.setText(R.string.active_score_account);
                    mFundTagTV.setText(R.string.available_score_goldhoding);
                }
                break;

            case HEADVIEW_FUND: //未持仓 现金
                Log.e("showFooterView", "showFooterView: 未持仓现金");
                if (footView != null) {
                    footView.findViewById(R.id.layout_no_login).setVisibility(View.GONE);
                }
                mGoldHoldingLayout.setVisibility(View.INVISIBLE);
                mChangeAccountLayout.setVisibility(View.VISIBLE);
                mIgCloseOutSD.setVisibility(View.GONE);
                mFundTagTV.setText(R.string.available_fund_goldhoding);
                mInsertAmtBtn.setText(R.string.topup_fund_goldhoding);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_recharge_blue);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mInsertAmtBtn.setCompoundDrawables(drawable, null, null, null);
                break;

            case HEADVIEW_HOLDING: // 有持仓
                Log.e("showFooterView", "showFooterView: 持仓");
                mIgCloseOutSD.setVisibility(View.VISIBLE);
                if (footView != null) {
                    footView.findViewById(R.id.layout_no_login).setVisibility(View.GONE);
                }
                mGoldHoldingLayout.setVisibility(View.VISIBLE);
                // The profit header shows the product's currency unit for the cash lobby and a
                // points label for every other lobby type.
                mGoldholdingStateTV.setText(TextUtil.getFormattedString(mActivity, R.string.position_profit_unit,
                                                       mProduct.getLobbyType() == 1 ? mProduct.getCurrencyUnit()
                                                                                    : "积分"));
                mChangeAccountLayout.setVisibility(View.GONE);
                break;

            case HEADVIEW_SCORE: // 未持仓 积分
                Log.e("showFooterView", "showFooterView: 未持仓积分");
                if (footView != null) {
                    footView.findViewById(R.id.layout_no_login).setVisibility(View.GONE);
                }
                mIgCloseOutSD.setVisibility(View.GONE);
                mGoldHoldingLayout.setVisibility(View.INVISIBLE);
                mChangeAccountLayout.setVisibility(View.VISIBLE);
                mFundTagTV.setText(R.string.available_score_goldhoding);
                mInsertAmtBtn.setText(R.string.change_score_goldhoding);
                break;
        }
    }

    protected boolean isUserLogin() {// 判断 用户是否登陆
        return mActivity != null ? mActivity.isLoggedIn() : false;
    }

    private void showNoAvailableAccount() {// 当前账户未激活
        if (mActivity != null) {
            mActivity.requestOpenAccount();
        }
    }

    private void showLoginDialog() {// 弹出登录
        if (mActivity != null) {
            mActivity.requestLogin();
        }

    }

    /**
     * The protocol check runs first. For a cash product without agreement it opens the protocol
     * page and stops, and onActivityResult calls back in after agreement. After that the product,
     * status and host must all be present. The trade then goes through the saved quick order or
     * through the pay screen for the current direction.
     */
    protected void buyFutures() {
        if (!shouldShowProtocolPage()) {
            if (mProduct == null || mFuturesStatus == null || mActivity == null) {
                return;
            }
            if (isQuickBuyEnable()) {
                buyQuickly();
            } else {
                Log.e("trace", "GoldBuyFragment>>>>>>>>>" + "未开启，普通模式-----" + mIsLongPosition);

                if (mIsLongPosition) {
                    GoldPayActivity.startLongOrder(getActivity(), mProduct, mFuturesStatus, mFuturesQuotaData);
                } else {
                    GoldPayActivity.startShortOrder(getActivity(), mProduct, mFuturesStatus, mFuturesQuotaData);
                }
            }
        }
    }

    /**
     * Quick-buy settings are stored per lobby type, user secret and instrument id, so enabling it
     * for one product or user does not affect another.
     */
    private boolean isQuickBuyEnable() {
        boolean enable = false;
        if (mProduct != null) {
            String              token            = UserSession.getInstance().getUserSecret();
            AppPrefs appPrefs       = AppPrefs.getInstance();
            enable = appPrefs.isQuickBuyEnabled(mProduct.getLobbyType(), token, mProduct.getInstrumentID());
        }
        return enable;
    }


    /**
     * A null status is treated as tradable here, though buyFutures has already returned in that
     * case. With saved quick-buy data the order is paid at once, fetching coupons first when the
     * saved data asks for them. Without saved data the settings screen opens instead.
     */
    private void buyQuickly() {
        if (mFuturesStatus == null || mFuturesStatus.isSalable()) {// 当前可交易
            // 快捷交易下单
            String                 token             = UserSession.getInstance().getUserSecret();
            AppPrefs appPrefs        = AppPrefs.getInstance();
            FuturesPayOrderData orderData     = appPrefs.getQuickBuyData(mProduct.getLobbyType(), token, mProduct.getInstrumentID());
            if (orderData != null) {
                if (orderData.isUseCoupon()) {
                    fetchCouponsThenPay(orderData);// 获取优惠券
                } else {
                    pay(orderData, null);
                }
            } else {
                startQuickBuySettingActivity();
            }
        }
        else {
            // The detailed not-trading dialog appears only when the stored market info is marked
            // invalid. In every other untradable case a short "cannot trade today" alert is shown.
            if (mCurrentMarketInfo != null && mCurrentMarketInfo.isInvalid()) {
                String content = MySelfUtil.getTradeTimeMessage(tradeInfo);
                // The no-trade icon is shown only when the message text equals the
                // not_at_trade_title string. Otherwise 0 is passed, meaning no icon.
                new MessageDialog.Builder(getActivity()).setIcon(
                        getResources().getString(R.string.not_at_trade_title).equals(content) ? R.drawable
                                .ic_no_trade_time : 0).setTitle(R.string.not_at_trade_time).setMessage(content).setPositiveButton(R.string.positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                showAlertDialog(R.string.today_unable_to_deal);
            }
        }
    }

    /**
     * Before opening quick-buy settings this captures the current MarketInfo and passes along
     * whatever text the market-information view shows, or "" when that view is empty.
     */
    private void startQuickBuySettingActivity() {
        mCurrentMarketInfo = MarketTimes.getInstance().getMarketInfo();
        final TextView marketView  = (TextView) getView().findViewById(R.id.tv_market_information);
        String         currentText = "";
        if (marketView != null && !TextUtils.isEmpty(marketView.getText())) {
            currentText = marketView.getText().toString();
        }

        QuickBuySettingActivity.start(getActivity(), mProduct, currentText);
    }

    /**
     * Applies only to the cash lobby. The agreement key is the user secret plus the upper-cased
     * instrument code. A true result means the protocol page has just been launched, so the caller
     * must stop.
     */
    private boolean shouldShowProtocolPage() {
        boolean should = false;
        if (mProduct == null || mProduct.getLobbyType() == 1) {
            if (!AppPrefs.getInstance().isProtocolAgreed(UserSession.getInstance().getUserSecret(),
                                mProduct.getInstrumentCode().toUpperCase())) {
                WebViewActivity.openProtocol(this, BUY_POSITION, mProduct.getInstrumentCode().toUpperCase());
                should = true;
            }
        }
        return should;
    }

    /**
     * A failed coupon fetch does not block the order. The user is told that no coupon was used,
     * and the order is paid with a null coupon list. The progress dialog opened here stays up
     * until pay's own callbacks close it.
     */
    private void fetchCouponsThenPay(final FuturesPayOrderData orderData) {
        if (mProduct == null) {
            return;
        }

        RequestListener<Response<List<Coupon>>> callback =
                new RequestListener<Response<List<Coupon>>>() {
                    @Override
                    public void onRequestStart(Request<Response<List<Coupon>>> request) {
                        ProgressDialog.showProgress(mActivity);
                    }

                    @Override
                    public void onRequestSuccess(Response<List<Coupon>> listResponse) {
                        pay(orderData, listResponse.getData());
                    }

                    @Override
                    public void onRequestFailure(VolleyError error) {
                        ToastUtil.show("本次下单未使用优惠券");
                        pay(orderData, null);
                    }
                };
        new CouponFetcher(mProduct.getCommodityId()).fetch(callback);
    }

    /**
     * The order data is stamped with the current time, the price for the direction (ask for long,
     * bid for short, null with no quote) and the trade type. Coupons are attached only when the
     * saved data asks for them. onPaySuccess only closes the progress dialog; the success dialog
     * comes from the order-query callback.
     */
    private void pay(FuturesPayOrderData orderData, List<Coupon> useCoupons) {
        orderData.setUserBuyDate(DateUtil.getCurrentDateTime());
        orderData.setUserBuyPrice(getCurrentBuyPrice());
        orderData.setTradeType(mIsLongPosition ? 0 : 1);
        if (orderData.isUseCoupon()) orderData.setCouponIds(useCoupons);
        String              userToken      = UserSession.getInstance().getToken();
        FuturesPayPresenter futuresPresent = new FuturesPayPresenter(userToken, orderData);
        futuresPresent.setOrderQueryListener(new OrderQueryPresenter.OrderQueryListener() {

            @Override
            public void onOrderQueryStart(Request request) {
                SimpleLogger.log("onOrderQueryStart", ((VolleyRequest) request).getRequestInfo());
                ProgressDialog.showProgress(mActivity);
            }

            @Override
            public void onOrderQuerySuccess(Response result) {
                SimpleLogger.log("onOrderQuerySuccess", result);
                ProgressDialog.dismissProgress();
                showSuccessDialog();
            }


            @Override
            public void onOrderQueryFailure(VolleyError error) {
                ProgressDialog.dismissProgress();
                // Failures are sorted by type. A final-order error shows the generic failure text,
                // a ResponseError shows the server message, and anything else goes to
                // SimpleErrorListener. RequestBuilder2 is reset after a failure and after a
                // timeout.
                if (error instanceof OrderQueryPresenter.FinalOrderError) {
                    showAlertDialog(R.string.submit_failed);
                } else if (error instanceof ResponseError) {
                    showAlertDialog(error.getMessage());
                } else {
                    new SimpleErrorListener(true).onErrorResponse(error);
                }
                RequestBuilder2.reset();
            }

            @Override
            public void onOrderQueryTimeout() {
                SimpleLogger.log("onOrderQueryTimeout", "Timeout");
                ProgressDialog.dismissProgress();
                if (mActivity != null) {
                }
                RequestBuilder2.reset();
            }
        });
        futuresPresent.submit(new FuturesPayPresenter.FuturesPayListener() {
            @Override
            public void onPayStart(Request<Response<FuturesPayResponse>> request) {
                ProgressDialog.showProgress(mActivity);
                SimpleLogger.log("onPayStart:", ((VolleyRequest) request).getRequestInfo());
            }

            @Override
            public void onPaySuccess(Response<FuturesPayResponse> response) {
                SimpleLogger.log("onPaySuccess", response);
                ProgressDialog.dismissProgress();
            }

            @Override
            public void onPayFailure(VolleyError error) {
                SimpleLogger.log("onPayFailure", error);
                ProgressDialog.dismissProgress();
                // Codes 49999 and 49997 lead to the no-support dialog, which also turns quick buy
                // off. Codes 44031 and 44032 lead to the fluctuation dialog. Any other
                // ResponseError with a non-empty message shows that message. An empty message or a
                // non-response error falls through to the generic failure dialog.
                if (error instanceof ResponseError) {
                    ResponseError responseError = (ResponseError) error;
                    if (responseError.getCode().equals(44007)) {// 资金不足
                        showMoneyNoEnoughDialog(responseError.getMessage());
                        return;
                    } else if (responseError.getCode().equals(49999) || responseError.getCode().equals(49997)) {
                        showMoneyNoSupportDialog(responseError.getMessage());
                        return;
                    } else if (responseError.getCode().equals(44031) || responseError.getCode().equals(44032)) {
                        showQuotationFluctuationHugeDialog(responseError.getMessage());// 行情波动太大
                        return;
                    } else {
                        String message = responseError.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            showFailureDialog(message);// 下单失败
                            return;
                        }
                    }
                }
                showFailureDialog();
            }
        });
    }

    /**
     * Confirming the success dialog notifies the host through onOrderSubmitted and resets
     * RequestBuilder2, the same reset used on the failure and timeout paths.
     */
    private void showSuccessDialog() {
        showAlertDialog(R.string.submit_success, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mActivity != null) {
                    mActivity.onOrderSubmitted();
                }
                RequestBuilder2.reset();
            }
        }, false);
    }

    private void showFailureDialog() {
        showFailureDialog(getResources().getString(R.string.submit_failed));
    }

    /**
     * The dialog cannot be cancelled. The positive button just closes it, while the back-to-hall
     * button also finishes the host activity.
     */
    private void showFailureDialog(String message) {
        new MessageDialog.Builder(mActivity).setMessage(message).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.back_to_hall, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Offers a recharge button that opens the web money-in page, next to a plain cancel button.
     */
    private void showMoneyNoEnoughDialog(String message) {
        showAlertDialog(message, R.string.recharge, R.string.negative, new DialogInterface.OnClickListener() {// 充值
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mActivity != null) {
                    WebActivity.openH5MoneyIn(getActivity());
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * Confirming turns quick buy off for this user and product and restyles the buttons right
     * away. The next tap then goes through the normal pay screen.
     */
    private void showMoneyNoSupportDialog(String message) {
        showAlertDialog(message, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 禁用当前快捷交易，防止下次进来进行快捷交易
                if (mProduct != null) {
                    String userSecret = UserSession.getInstance().getUserSecret();
                    AppPrefs.getInstance().closeQuickBuy(mProduct.getLobbyType(), userSecret, mProduct.getInstrumentID());
                    updateBuyButtons();// 更新当前的买多买空按钮状态
                }


            }
        }, false);
    }

    /**
     * The server message is split on "|". "A|B" shows A as the message and B on the line below it.
     * A message with no "|" fills only the message view, and any parts after the second are
     * dropped.
     */
    private void showQuotationFluctuationHugeDialog(String message) {
        String[] detailMsg = message.split("\\|");
        View     dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_view_qutation_fluctuation, null);
        TextView msgView    = (TextView) dialogView.findViewById(R.id.message);
        TextView checkView  = (TextView) dialogView.findViewById(R.id.first_line);
        if (detailMsg.length > 1) {
            msgView.setText(detailMsg[0]);
            checkView.setText(detailMsg[1]);

        } else if (detailMsg.length == 1) {
            msgView.setText(detailMsg[0]);

        }
        new MessageDialog.Builder(mActivity).setView(dialogView).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Standard style: white text with no lightning icon on both buttons.
     */
    private void showNormalBuyButtons() {
        if (getView() != null) {
            LinearLayout buyLongP  = (LinearLayout) getView().findViewById(R.id.buy_long_position);
            TextView     lPriceTxt = (TextView) getView().findViewById(R.id.buy_long_price_txt);
            TextView     longPrice = (TextView) getView().findViewById(R.id.buy_long_price);
            buyLongP.setBackgroundResource(R.drawable.button_buy_long);
            lPriceTxt.setTextColor(0xFFFFFFFF);
            lPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            longPrice.setTextColor(0xFFFFFFFF);

            LinearLayout buyShortP  = (LinearLayout) getView().findViewById(R.id.buy_short_position);
            TextView     sPriceTxt  = (TextView) getView().findViewById(R.id.buy_short_price_txt);
            TextView     shortPrice = (TextView) getView().findViewById(R.id.buy_short_price);
            buyShortP.setBackgroundResource(R.drawable.button_buy_short_aquamarine);
            sPriceTxt.setTextColor(0xFFFFFFFF);
            sPriceTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            shortPrice.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Quick-buy style: lightning icons and pink or lime text, so the user can see that a tap
     * places an order without the pay screen.
     */
    private void showQuickBuyButtons() {
        if (getView() != null) {
            LinearLayout buyLongP  = (LinearLayout) getView().findViewById(R.id.buy_long_position);
            TextView     lPriceTxt = (TextView) getView().findViewById(R.id.buy_long_price_txt);
            TextView     longPrice = (TextView) getView().findViewById(R.id.buy_long_price);
            buyLongP.setBackgroundResource(R.drawable.button_quick_buy_long);
            lPriceTxt.setTextColor(getResources().getColor(R.color.gold_long_pink));
            lPriceTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pink_lightning, 0, 0, 0);
            longPrice.setTextColor(getResources().getColor(R.color.gold_long_pink));

            LinearLayout buyShortP  = (LinearLayout) getView().findViewById(R.id.buy_short_position);
            TextView     sPriceTxt  = (TextView) getView().findViewById(R.id.buy_short_price_txt);
            TextView     shortPrice = (TextView) getView().findViewById(R.id.buy_short_price);
            buyShortP.setBackgroundResource(R.drawable.button_quick_buy_short);
            sPriceTxt.setTextColor(getResources().getColor(R.color.gold_short_lime));
            sPriceTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lime_lightning, 0, 0, 0);
            shortPrice.setTextColor(getResources().getColor(R.color.gold_short_lime));
        }
    }

    /**
     * Called on every resume and after quick buy is turned off, so the button style always follows
     * the stored setting.
     */
    private void updateBuyButtons() {
        if (isQuickBuyEnable()) {
            showQuickBuyButtons();
        } else {
            showNormalBuyButtons();
        }
    }

    /**
     * The shown deadline is the real close time of the current trading period.
     */
    private void showCurrentValidMarketInfo(TradeInfo tradeInfo) {
        showCurrentValidMarketInfo(tradeInfo.getData().getCurrentTradingTimeStamp().getRealCloseTime());
    }

    private void showCurrentValidMarketInfo(Long closeTime) {
        if (getView() != null) {
            final TextView marketView = (TextView) getView().findViewById(R.id.tv_market_information);
            marketView.setText(TextUtil.getFormattedString(getActivity(), R.string.the_deadline_to, DateUtil.formatDateTime(closeTime.longValue())));
        }
    }

    /**
     * Shows the next trading window as open and close times in HH:mm:ss.
     */
    private void showNextValidMarketInfo(TradeInfo tradeInfo) {
        if (getView() != null) {
            final TextView marketView = (TextView) getView().findViewById(R.id.tv_market_information);
            marketView.setText(TextUtil.getFormattedString(mActivity, R.string.the_next_deal_time_is, DateUtil.format(
                    tradeInfo.getData().getCurrentTradingTimeStamp().getOpenTime(), "HH:mm:ss"), DateUtil.format(
                    tradeInfo.getData().getCurrentTradingTimeStamp().getRealCloseTime(), "HH:mm:ss")));
        }
    }

    /**
     * Closes any progress dialog when an AccountView request fails, after the base class has
     * handled the error.
     */
    @Override
    public void onError(String requestTag) {
        super.onError(requestTag);
        ProgressDialog.dismissProgress();
    }

    /**
     * Hands the received DTO back unchanged.
     */
    @Override
    public <SV extends XDTO> SV onResponse(SV sv) {
        if (sv instanceof DAccountInfo) {
        }
        return sv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_insert_amt: // 充值按钮，激活按钮，积分改变按钮
                // The action depends on the button's current trimmed text, as set by
                // showFooterView or requestAccountInfo. Cash activation text opens account
                // binding, score activation text activates the score account, and any other text
                // leads to recharge or score exchange.
                if (getString(R.string.active_account).equals(mInsertAmtBtn.getText().toString().trim())) {
                    activeCashAccount();//点亮账户
                } else if (getString(R.string.active_score_account).equals(mInsertAmtBtn.getText().toString().trim())) {
                    activeScoreAccount();//点亮积分账户
                } else {
                    menoyIn();// 充值或兑换积分
                }
                break;

            case R.id.tv_profit_val:
            case R.id.tv_detail://view detail
                if (mActivity != null) {
                    mActivity.selectTab(1);
                }
                break;
            // The forced-close hint switches the host to tab 1 and then opens the holding details
            // there.
            case R.id.ig_close_out_sdpc://"资金不足，强平"
                if (mActivity != null) {
                    mActivity.selectTab(1);
                    mActivity.openHolding();
                }
                break;
            case R.id.btn_gold_buy_login:
                LoginActivity.start(mActivity);
                break;
            case R.id.btn_gold_buy_register:
                RegisterActivity.startWithPhone(mActivity, null);
                break;
            case R.id.trade_rule:
                WebActivity.openTradeRule(mActivity, mProduct);
                AppPrefs.getInstance().setTradeRuleRead(mProduct.getInstrumentCode(), mProduct.getLobbyType());
                break;
            case R.id.rl_account_fund:
                if (mActivity != null) {
                    mActivity.selectTab(1);
                }
                break;

            // The five popup items map to indices 0 to 4, which onDropDownItemClick turns into 1,
            // 3, 5, 15 and 1440 minutes.
            case R.id.one_minute:
                onDropDownItemClick(v, 0);
                break;
            case R.id.three_minutes:
                onDropDownItemClick(v, 1);
                break;
            case R.id.five_minutes:
                onDropDownItemClick(v, 2);
                break;
            case R.id.fifteen_minutes:
                onDropDownItemClick(v, 3);
                break;
            case R.id.day_k:
                onDropDownItemClick(v, 4);
                break;

            // Any id not matched above lands here, so the login and activation prompts come before
            // the inner switch checks for the two buy buttons.
            default:
                if (isUserLogin()) {
                    if (isAvailableAccountActive()) {
                        switch (v.getId()) {
                            case R.id.buy_long_position:
                                buyPosition(true);
                                break;
                            case R.id.buy_short_position:
                                buyPosition(false);
                                break;
                        }
                    } else {
                        showNoAvailableAccount();// 当前账户未激活
                    }
                } else {
                    showLoginDialog();// 提示请先登陆
                }
                break;
        }

    }

    /**
     * An open popup is closed first, which zeroes mKlineTime. The tab is then relabelled with the
     * item's text. A reload follows when the K-line page has never loaded or the period differs.
     * For example, with mKlineTime 1440, picking "day" from the open popup resets it to 0, and
     * since 0 differs from 1440 the chart reloads.
     */
    private void onDropDownItemClick(View text, int index) {
        if (mPopupWindow.isShowing()) {
            mKlineTime = 0;
            mPopupWindow.dismiss();
        }
        TextView tv = (TextView) text;
        mTextViews[2].setText(tv.getText());
        int currentKlineTime = 0;
        switch (index) {
            case 0:
                currentKlineTime = 1;
                break;
            case 1:
                currentKlineTime = 3;
                break;
            case 2:
                currentKlineTime = 5;
                break;
            case 3:
                currentKlineTime = 15;
                break;
            case 4:
                currentKlineTime = 1440;
                break;
        }

        SimpleLogger.log(
                "kxt",
                mKlineTime + "   ---   " + currentKlineTime);
        if (!mKXTLoadCom || mKlineTime != currentKlineTime) {
            mKlineTime = currentKlineTime;
            checkWebView(2);
        }
    }


    /**
     * 购买期货
     *
     * @param isLongPosition  是否买多
     */
    public void buyPosition(boolean isLongPosition) {
        mIsLongPosition = isLongPosition;
        requestFutureStatus();
    }

    /**
     * 获取期货当前交易状态
     */
    private void requestFutureStatus() {
        if (mFuturesQuotaData != null) {
            ProgressDialog.showProgress(mActivity);
            String url = ApiConfig.buildUrl("/market/market/futuresStatus");
            new RequestBuilder<FuturesStatus>().url(url).addParam("futureCode", mProduct.getInstrumentID())
                                               .type(new TypeToken<Response<FuturesStatus>>() {
                                               }.getType()).listener(new com.android.volley.Response.Listener<Response<FuturesStatus>>() {
                @Override
                public void onResponse(Response<FuturesStatus> response) {
                    ProgressDialog.dismissProgress();
                    if (response.isSuccess()) {
                        mFuturesStatus = response.getData();
                        buyFutures();
                    } else {
                        ToastUtil.show(response.getMsg());
                    }
                }
            }).errorListener(new SimpleErrorListener(true)).build().send(getRequestTag());
        } else {
            new MessageDialog.Builder(getActivity()).showMessage("当前没有行情！");
        }
    }

    /**
     * 现金账户激活
     */
    private void activeCashAccount() {
        WebActivity.openBindAccount(getActivity());
    }

    /**
     * Each account is copied into a new bean and the list is saved in UserSession, where menoyIn
     * reads it. The loop keeps the account coded "score" and the last account with any other code.
     * Lobby 1 shows that cash amount, lobby 2 the score amount, and any other lobby 0. For
     * example, cash 100, score 50 and cash 30 give 30 for lobby 1.
     */
    private void requestAccountInfo() {
        SimpleLogger.log("requestAccountInfo", "requestAccountInfo:  ---");
        new RequestBuilder<ListResponse<DAccountInfo.DataBean>>().url(ApiConfig.buildUrl("/user/account/getAccountsInfo"))
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<DAccountInfo.DataBean>>() {
                }.getType())
                .listener(new com.android.volley.Response.Listener<ListResponse<DAccountInfo.DataBean>>() {
                    @Override
                    public void onResponse(ListResponse<DAccountInfo.DataBean> response) {
                        DAccountInfo.DataBean scoreAccount = null;
                        if (response != null) {
                            List<DAccountInfo.DataBean> accounts = new ArrayList<>();
                            for (int i = 0; i < response.getData().size(); i++) {
                                DAccountInfo.DataBean model = response.getData().get(i);
                                DAccountInfo.DataBean account = new DAccountInfo.DataBean();
                                account.setAmt(model.getAmt());
                                account.setCode(model.getCode());
                                account.setFloatAmt(model.getFloatAmt());
                                account.setImgUrl(model.getImgUrl());
                                account.setName(model.getName());
                                account.setStatus(model.getStatus());
                                account.setType(model.getType());
                                account.setUrl(model.getUrl());
                                accounts.add(account);
                            }
                            UserSession.getInstance().setAccountList(accounts);
                            // 积分账户与最后一个非积分账户
                            DAccountInfo.DataBean cashAccount = null;
                            for (DAccountInfo.DataBean account : accounts) {
                                if ("score".equals(account.getCode())) {
                                    scoreAccount = account;
                                } else {
                                    cashAccount = account;
                                }
                            }
                            double amt;
                            if (mProduct.getLobbyType() == 1) {
                                mInsertAmtBtn.setText(R.string.topup_fund_goldhoding);
                                if (cashAccount != null) {
                                    amt = cashAccount.getAmt();
                                } else {
                                    amt = 0.0;
                                }
                            } else if (mProduct.getLobbyType() == 2) {
                                mInsertAmtBtn.setText(R.string.change_score_goldhoding);
                                if (scoreAccount != null) {
                                    amt = scoreAccount.getAmt();
                                } else {
                                    amt = 0.0;
                                }
                            } else {
                                amt = 0.0;
                            }
                            // The double amount becomes a BigDecimal here, so the footer shows
                            // whatever binary value the double holds, formatted by FinancialUtil.
                            updateBalance(new BigDecimal(amt));
                        }
                    }
                }).errorListener(new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.dismissProgress();
            }
        }).build().send(getRequestTag());
    }


    /**
     * 点亮积分账户，成功后重新获取账户信息并提示获得的积分
     */
    public void activeScoreAccount() {
        SimpleLogger.log("activeScoreAccount", "activeScoreAccount: ");
        new RequestBuilder<ScoreModel>().url(ApiConfig.buildUrl(ApiConfig.ApiURL.ACTIVATE_SCORE_ACCOUNT))
                                        .addParam("token", UserSession.getInstance().getToken())
                                        .type(new TypeToken<Response<ScoreModel>>() {
                                        }.getType())
                                        .listener(new com.android.volley.Response.Listener<Response<ScoreModel>>() {

                                            @Override
                                            public void onResponse(Response<ScoreModel> response) {
                                                if (response.isSuccess()) {
                                                    isScoreActive = true;
                                                    requestAccountInfo();//重新获取积分，更新资金账户
                                                    new MessageDialog.Builder(getActivity())
                                                            .showDialog(getString(R.string.get_score_title),
                                                               getString(R.string.get_score_by_register,
                                                                         response.getData().getScore()), null);
                                                }
                                            }
                                        }).errorListener(new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }).build().send(getRequestTag());
    }

    /**
     * 充值 或者 兑换积分
     */
    public void menoyIn() {
        if (mProduct.getLobbyType() == 1 ) {
            for (int i1 = 0; UserSession.getInstance().getAccountList() != null && i1 < UserSession.getInstance().getAccountList().size(); i1++) {
                if (UserSession.getInstance().getAccountList().get(i1).getCode().equals("cainiu")) {
                    MySelfUtil.recharge(getActivity());
                }
            }
        } else { //兑换积分
            WebActivity.openH5IntegralStore(getActivity());
        }
    }


    /**
     * Stores the amount and writes it to the footer. Both lobby types use the same formatting.
     * Must run after initViews, because it writes to mFundTV.
     */
    public void updateBalance(BigDecimal balance) {
        this.balance = balance;
        if (mProduct != null) {
            if (mProduct.getLobbyType() == 1) {
                mFundTV.setText(FinancialUtil.formatAmount(balance));
            } else {
                mFundTV.setText(FinancialUtil.formatAmount(balance));
            }
        }
    }

    /**
     * The market text changes only when periodStatus is 1. A status other than 1 shows the next
     * trading window; status 1 shows the current deadline. The TradeInfo is stored either way for
     * buyQuickly.
     */
    public void updateMarketInformationView(TradeInfo tradeInfo) {
        if (tradeInfo.getData().getPeriodStatus() == 1) {
            if (tradeInfo.getData().getStatus() != 1) {// 当前周期的状态
                showNextValidMarketInfo(tradeInfo);
            } else {
                showCurrentValidMarketInfo(tradeInfo);
            }
        }
        this.tradeInfo = tradeInfo;
    }

    /**
     * 更新 实时预计盈利 数值
     *
     * @param profitBigDecimal 浮动盈亏
     */
    public void updateProfitView(BigDecimal profitBigDecimal) {
        if (mProfitValTV == null) {
            mProfitValTV = (TextView) getView().findViewById(R.id.tv_profit_val);
        }

        String profitStr = FinancialUtil.formatAmount(profitBigDecimal.abs().doubleValue(),
                                           mProduct.getProfitScale());

        if (BigDecimalUtil.isNotNegative(profitBigDecimal)) {
            int resid = getActivity().getResources().getColor(R.color.red_main);
            mProfitValTV.setTextColor(resid);
            mProfitValTV.setText("+" + profitStr);
        } else {
            int resid = getActivity().getResources().getColor(R.color.green_main);
            mProfitValTV.setTextColor(resid);
            mProfitValTV.setText("-" + profitStr);
        }
        SimpleLogger.log("trace", getRequestTag() + "   " + "updateProfitView(BigDecimal profitBigDecimal) " + profitStr);
    }

    /**
     * Needs a quote, a view and a product. A change of 0 or more shows pink text with "+" signs on
     * both parts. A negative change keeps lime text and the formatter's own sign. The long button
     * shows the ask price and the short button the bid price, with decimals drawn at 0.75 size.
     */
    private void updateFuturesQuota() {
        if (mFuturesQuotaData != null && getView() != null && mProduct != null) {
            TextView buyVolumeTV  = (TextView) getView().findViewById(R.id.tv_buy_volume);
            TextView saleVolumeTV = (TextView) getView().findViewById(R.id.tv_sale_volume);
            View     buyVolumeV  = getView().findViewById(R.id.v_buy_volume);
            View     saleVolumeV = getView().findViewById(R.id.v_sale_volume);
            TextView lPice       = (TextView) getView().findViewById(R.id.buy_long_price);
            TextView sPrice      = (TextView) getView().findViewById(R.id.buy_short_price);
            String   priceStr    = FinancialUtil.formatPrice(mFuturesQuotaData.getLastPrice(), mProduct); // 当前报价
            int      color       = (getResources().getColor(R.color.gold_short_lime));// 默认绿色
            String   percentStr  = FinancialUtil.formatPrice(mFuturesQuotaData.getPriceChange()) + "  " +
                    FinancialUtil.formatPercent(mFuturesQuotaData.getPriceChangePercent());
            if (mFuturesQuotaData.getPriceChange() >= 0) {// 涨跌为正，颜色变为红色
                color = getResources().getColor(R.color.gold_long_pink);
                percentStr = "+" + FinancialUtil.formatPrice(mFuturesQuotaData.getPriceChange()) + "  +" +
                        FinancialUtil.formatPercent(mFuturesQuotaData.getPriceChangePercent());
            }
            if (mLastPriceTV != null) {
                mLastPriceTV.setText(priceStr);
                mLastPriceTV.setTextColor(color);

                //更新分时图的最后一个数（将其设置为红色）
                mWebViews[1].loadUrl("javascript:setRedChange('" + priceStr + "')");
            }
            if (mPriceChangePercentTV != null) {
                mPriceChangePercentTV.setText(percentStr);
                mPriceChangePercentTV.setTextColor(color);
            }

            // The two bars split a 50dp maximum by share of bid plus ask volume. The widths are
            // worked out in calculateAmountViewWidth.
            buyVolumeTV.setText(String.valueOf(mFuturesQuotaData.getBidVolume1()));    //买入量
            saleVolumeTV.setText(String.valueOf(mFuturesQuotaData.getAskVolume1()));     //卖出量
            int buyVolumeWidth = calculateAmountViewWidth(mFuturesQuotaData.getBidVolume1(),
                                                          mFuturesQuotaData.getBidVolume1() +
                                                                  mFuturesQuotaData.getAskVolume1());
            int saleVolumeWidth = calculateAmountViewWidth(mFuturesQuotaData.getAskVolume1(),
                                                           mFuturesQuotaData.getBidVolume1() +
                                                                   mFuturesQuotaData.getAskVolume1());
            ViewGroup.LayoutParams buyLayoutParams = buyVolumeV.getLayoutParams();
            buyLayoutParams.width = buyVolumeWidth;
            buyVolumeV.setLayoutParams(buyLayoutParams);
            ViewGroup.LayoutParams saleLayoutParams = saleVolumeV.getLayoutParams();
            saleLayoutParams.width = saleVolumeWidth;
            saleVolumeV.setLayoutParams(saleLayoutParams);
            lPice.setText(FinancialUtil.resizeDecimals(
                    FinancialUtil.formatPrice(mFuturesQuotaData.getAskPrice1(), mProduct),
                    0.75f));
            sPrice.setText(FinancialUtil.resizeDecimals(
                    FinancialUtil.formatPrice(mFuturesQuotaData.getBidPrice1(), mProduct),
                    0.75f));
        }
    }

    /**
     * The part's share of the total, times 50, gives a width in dp. For example, bid 30 and ask 10
     * give 50*0.75 = 37 (37.5 truncated) and 50*0.25 = 12, then converted to pixels. A zero total
     * gives zero width for both bars.
     */
    private int calculateAmountViewWidth(Integer parts, Integer totalParts) {
        if (totalParts == 0) return 0;
        int maxWidth = 50;
        int rate     = (int) (maxWidth * (parts * 1.0 / totalParts));
        int width    = (int) DisplayUtil.dpToPx(rate);
        return width;
    }

    /**
     * A long order buys at the best ask and a short order at the best bid. The result is null when
     * no quote has arrived yet.
     */
    private Double getCurrentBuyPrice() {
        return mFuturesQuotaData == null ? null : mIsLongPosition ? mFuturesQuotaData.getAskPrice1()/*卖出价格,这是相对于买而言*/ : mFuturesQuotaData.getBidPrice1()/*买入价*/;
    }

    /**
     * The raw JSON goes to the flash chart before parsing, and only while that chart is visible.
     * The parsed quote then updates the price views, the quotation change and the holding panel.
     * Malformed JSON makes Gson throw, and that propagates to the caller.
     */
    public void setFuturesQuotaData(String futureQuotaData) {
        if (mWebViews[0] != null && mWebViews[0].getVisibility() == View.VISIBLE) {
            SimpleLogger.log("sdt", "mWebViews[0]\n" +
                    "javascript:reflush('" + futureQuotaData + "')");
            mWebViews[0].loadUrl("javascript:refurbish('" + futureQuotaData + "')");
        }

        mFuturesQuotaData = new Gson().fromJson(futureQuotaData, FuturesQuotaData.class);
        if (mFuturesQuotaData != null) {
            updateFuturesQuota();
            if (mQuotationView != null) {
                mQuotationView.setPriceChange(mFuturesQuotaData.getPriceChange(), mFuturesQuotaData.getPriceChangePercent());
            }
            if (mHoldingLiveView != null) {
                mHoldingLiveView.setFuturesQuotaData(mFuturesQuotaData);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Buying resumes only for the normal flow. With quick buy enabled the order is not placed
        // automatically after the protocol page.
        if (requestCode == BUY_POSITION && resultCode == 90009) {
            if (!isQuickBuyEnable()) {
                buyFutures();
            }
        }
    }

    /**
     * 定时任务回调，每 60 次刷新行情时间、分时图和 K 线图
     */
    public void onEndOfSchedule() {
        if (!isAdded()) {
            return;
        }
        mCounter++;
        if (mCounter % 60 == 0) {
            if (MarketTimes.getInstance().getTradeInfo() != null) {
                updateMarketInformationView(MarketTimes.getInstance().getTradeInfo());
            }

            if (mCurrentMarketInfo != null && !mCurrentMarketInfo.isInvalid()) {
                requestTrendData();
                // Day candles are never refreshed on the timer.
                if (mKlineTime != 1440 && mWebViews[2].getVisibility() == View.VISIBLE) {// K线图可见时才更新数据
                    requestKlineData1();
                }
            }
            mCounter = 0;
        }

        if (mQuotationView != null && mQuotationView.getVisibility() == View.VISIBLE) {
            requestQuotationData();
        }

        if (mHoldingLiveView != null && mHoldingLiveView.getVisibility() == View.VISIBLE) {
            requestLiveEntity();
        }
    }

    /**
     * The holding panel gets the position for this instrument code. Request errors are passed to
     * the panel's showError rather than to a dialog.
     */
    private void requestLiveEntity() {
        new RequestBuilder<FutureLiveEntity>().url(ApiConfig.buildUrl("/order/position/getPosition"))
                                                       .addParam("futuresType", mProduct.getInstrumentCode())
                                                       .type(new TypeToken<Response<FutureLiveEntity>>() {
                                                       }.getType())
                                                       .listener(new com.android.volley.Response.Listener<Response<FutureLiveEntity>>() {
                                                           @Override
                                                           public void onResponse(Response<FutureLiveEntity> response) {
                                                               if (response.isSuccess() && mHoldingLiveView != null &&
                                                                       response.getData() != null) {
                                                                   mHoldingLiveView.setLiveEntity(response.getData());
                                                               }
                                                           }
                                                       }).errorListener(new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mHoldingLiveView != null) {
                    mHoldingLiveView.showError(error);
                }
            }
        }).build().send();
    }

    /**
     * The quotation endpoint is keyed by instrument id, and requests go out only while the panel
     * is visible. updateQuotationView also needs a pushed quote, so the panel stays unchanged
     * until the first one arrives.
     */
    private void requestQuotationData() {
        if (mQuotationView != null && mQuotationView.getVisibility() == View.VISIBLE) {
            String url = ApiConfig.buildUrl("/futuresquota/getQuotaData");
            new RequestBuilder<FuturesQuotaData>().url(url).addParam("futuresType", mProduct.getInstrumentID())
                                                  .type(new TypeToken<Response<FuturesQuotaData>>() {
                                                  }.getType()).listener(new com.android.volley.Response.Listener<Response<FuturesQuotaData>>() {
                @Override
                public void onResponse(Response<FuturesQuotaData> response) {
                    if (response != null && response.isSuccess() && response.hasData()) {
                        updateQuotationView(response.getData());
                    }
                }
            }).errorListener(new SimpleErrorListener(false)).build().send(getRequestTag());
        }
    }

    private void updateQuotationView(FuturesQuotaData futuresQuotaData) {
        if (mQuotationView != null && mFuturesQuotaData != null) {
            mQuotationView.updateQuota(futuresQuotaData);
        }
    }

    /**
     * Requests go out only while the intraday chart is visible, and visibility is checked again on
     * response because the user may switch tabs meanwhile. Both the response and the error path
     * close the progress dialog opened by checkWebView.
     */
    private void requestTrendData() {

        if (mWebViews[1] != null && mWebViews[1].getVisibility() == View.VISIBLE) {
            String url = ApiConfig.buildUrl("/futuresquota/getFstData");// 获取分时数据
            SimpleLogger.log("fst", ">>>>>" + url);
            new RequestBuilder<ArrayList<TrendViewModel1>>().url(url)
                                                            .addParam("futuresType", mProduct.getInstrumentCode())
                                                            .type(new TypeToken<Response<ArrayList<TrendViewModel1>>>() {
                                                            }.getType())
                                                            .listener(new com.android.volley.Response.Listener<Response<ArrayList<TrendViewModel1>>>() {
                                                                @Override
                                                                public void onResponse(
                                                                        Response<ArrayList<TrendViewModel1>> response) {
                                                                    ProgressDialog.dismissProgress();
                                                                    if (response.isSuccess() &&
                                                                            response.hasData()) {
                                                                        ArrayList<TrendViewModel1> data = response.getData();
                                                                        String currentDayData = new Gson().toJson(data);
                                                                        SimpleLogger.log("fst", ">>>>>" +
                                                                                currentDayData);

                                                                        if (mWebViews[1] != null &&
                                                                                mWebViews[1].getVisibility() ==
                                                                                        View.VISIBLE) {
                                                                            loadTrendData(currentDayData);
                                                                        }
                                                                    }
                                                                }
                                                            }).errorListener(new SimpleErrorListener(true) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    ProgressDialog.dismissProgress();
                }
            }).build().send(getRequestTag());
        }
    }

    /**
     * Candles are requested by instrument id with num set to mKlineTime. Unlike the other
     * requests, the reply is parsed as a bare list with no Response wrapper. An empty list or an
     * error calls loadKLineData(null), which calls getData with no arguments.
     */
    private void requestKlineData1() {
        String url = ApiConfig.buildUrl("/futuresquota/list");// 获取K线数据
        Map<String, Object> queryParamsMap = new HashMap<>();
        queryParamsMap.put("type", mProduct.getInstrumentID());
        queryParamsMap.put("num", mKlineTime);
        new RequestBuilder<List<KlineModel>>().url(url).params(queryParamsMap)
                                              .type(new TypeToken<List<KlineModel>>() {
                                              }.getType())
                                              .listener(new com.android.volley.Response.Listener<List<KlineModel>>() {
                                                  @Override
                                                  public void onResponse(List<KlineModel> listInfos) {
                                                      if (ListUtil.isNotEmpty(listInfos)) {// 显示K 线图
                                                          loadKLineData(listInfos);
                                                      } else {
                                                          loadKLineData(null);
                                                      }
                                                      ProgressDialog.dismissProgress();
                                                  }
                                              }).errorListener(new SimpleErrorListener(true) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                loadKLineData(null);
                ProgressDialog.dismissProgress();
            }
        }).build().send(getRequestTag());
    }


    /**
     * Lobby type 3 returns at once, so the K-line tab is not enabled and the display endpoint is
     * not called. Every other lobby enables the tab and its label before the request.
     */
    private void requestKlineDisplay() {
        if (mProduct.getLobbyType() != 3) {//默认全部显示
            if (mTabBtns[2] != null) {
                mTabBtns[2].setEnabled(true);
            }
            if (mTextViews[2] != null) {
                mTextViews[2].setEnabled(true);
            }
        } else {
            return;
        }
        String url = ApiConfig.buildUrl("/futuresquota/display");
        new RequestBuilder<String>().url(url).type(new TypeToken<Response<String>>() {
        }.getType()).listener(new com.android.volley.Response.Listener<Response<String>>() {
            @Override
            public void onResponse(Response<String> listInfos) {
                if (listInfos.isSuccess() && listInfos.getData().equals("1")) {
                }
            }
        }).errorListener(new SimpleErrorListener(false)).build().send(getRequestTag());
    }

    /**
     * Decimal places are sent again before every data push, so the page formats the new series
     * with the product's accuracy.
     */
    private void loadTrendData(String currentData) {//发送分时需要的数据
        mWebViews[1].loadUrl("javascript:setAccuracy('" + mProduct.getDecimalPlaces() + "')");
        mWebViews[1].loadUrl("javascript:setfsData('" + currentData + "')");
    }

    /**
     * 向 k.html 传递 K 线数据：
     * getData(typeName, jsonStr, sfCount, scrollCount, speed, time)，typeName 为 "day" 或 "unday"
     */
    private void loadKLineData(List<KlineModel> listInfos) {
        if (listInfos == null) {
            mWebViews[2].loadUrl("javascript:getData()");
            return;
        }
        int     screenShowCount  = K_SCREEN_SHOW_COUNT;// 每屏显示 40 条数据
        int     sfCount;
        int     time             = 15 * 1000 / listInfos.size();
        int     speed            = 100;
        String typeName         = mKlineTime == 1440 ? "day" : "unday";
        int     scrollCount;
        if (mKlineTime != 1440 && ListUtil.isNotEmpty(listInfos)) {
            int totalCount  = listInfos.size();
            int hiddenCount = totalCount - screenShowCount;
            sfCount = hiddenCount * 100 / totalCount;
            if (sfCount < 0) {
                sfCount = 0;
            }
            speed = 1 * (int) (5 * 1000) / totalCount;
            if (speed >= 100) {
                speed = 100;
            }
            scrollCount = 1 * (int) (1 * 1000) / totalCount;
            if (scrollCount < 1) {
                scrollCount = 1;
            }
        } else {
            speed = 8;
            sfCount = 80;
            scrollCount = 2;
        }
        SimpleLogger.log("kxt", "传参数到k.html    " + sfCount + "  " + scrollCount + "  " + speed);
        String jsonStr = new Gson().toJson(listInfos);
        jsonStr = ListUtil.isEmpty(listInfos) ? "[]" : jsonStr;
        SimpleLogger.log("kxt", jsonStr);
        mWebViews[2].loadUrl(
                "javascript:getData('" + typeName + "','" + jsonStr + "','" + sfCount + "','" + scrollCount + "','" +
                        speed + "','" + time + "')");
    }

    /**
     * Needs a non-empty list, because the first element is read unconditionally. When the first
     * model matches the last stored one by instrument and time, it is dropped as already saved.
     * Otherwise a batch of exactly 200 clears the whole table before insert. A null lastStored
     * inserts the batch as is.
     */
    private void processKlineModelList(List<KlineModel> klineModels, KlineModel lastStored) {
        KlineModel first = klineModels.get(0);
        if (lastStored != null) {
            if (first.getInstrumentID().equals(lastStored.getInstrumentID()) && first.getTime().equals(lastStored.getTime())) {
                klineModels.remove(0);
            } else if (klineModels.size() == 200) {
                DaoManager.getInstance().getKlineModelDao().deleteAll();
            }
        }
        insertKlineModelListToDB(klineModels);
    }

    /**
     * The background step keeps only models with no stored row for the same instrument and time.
     * Where more than one row exists, all but the first are deleted. On the main thread the new
     * models are inserted in one transaction. After success the stored candles are read back by
     * updateKlineViewFromDB. Setting the listener replaces any listener already on the shared
     * async session.
     */
    private void insertKlineModelListToDB(List<KlineModel> klineModels) {
        if (ListUtil.isNotEmpty(klineModels)) {
            new AsyncTask<List<KlineModel>, Void, List<KlineModel>>() {
                @Override
                protected List<KlineModel> doInBackground(List<KlineModel>... lists) {
                    // 只保留数据库中尚未存在的数据，并删除重复的记录
                    List<KlineModel> newModels = new ArrayList<>();
                    for (KlineModel model : lists[0]) {
                        List<KlineModel> stored = DaoManager.getInstance().getKlineModelDao().queryBuilder()
                                .where(KlineModelDao.Properties.InstrumentID.eq(model.getInstrumentID()),
                                        KlineModelDao.Properties.Time.eq(model.getTime())).list();
                        if (stored.size() == 0) {
                            newModels.add(model);
                            continue;
                        }
                        if (stored.size() > 1) {
                            stored.remove(0);
                            DaoManager.getInstance().getKlineModelDao().deleteInTx(stored);
                        }
                    }
                    return newModels;
                }

                @Override
                protected void onPostExecute(List<KlineModel> newModels) {
                    AsyncSession asyncSession = DaoManager.getInstance().getAsyncSession();
                    asyncSession.setListener(new AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                            if (operation.isFailed()) {
                                Log.d("TEST", "insertOrReplaceInTx isFailed.");
                            } else if (operation.isCompletedSucessfully()) {
                                Log.d("TEST", "insertOrReplaceInTx isCompletedSucessfully.");
                                updateKlineViewFromDB(false);
                            }
                        }
                    });
                    asyncSession.insertOrReplaceInTx(KlineModel.class, newModels);
                }
            }.execute(new List[]{klineModels});
        }
    }

    /**
     * Reads all stored candles for this product in ascending time order off the main thread, and
     * logs the count and the latest entry.
     */
    private void updateKlineViewFromDB(final boolean requestKlineData) {
        new AsyncTask<Void, Void, List<KlineModel>>() {
            @Override
            protected List<KlineModel> doInBackground(Void... voids) {
                List klineModels = DaoManager.getInstance().getKlineModelDao().queryBuilder()
                        .where(KlineModelDao.Properties.InstrumentID.eq(mProduct.getInstrumentID()))
                                .orderAsc(KlineModelDao.Properties.Time).list();
                Log.d("TEST",
                        "Read " + mProduct.getInstrumentID() + " KlineData From DB size: "
                                + klineModels.size());
                return klineModels;
            }

            @Override
            protected void onPostExecute(List<KlineModel> klineModels) {
                if (ListUtil.isNotEmpty(klineModels)) {
                    KlineModel last = klineModels.get(klineModels.size() - 1);
                    Log.d("TEST",
                            "Read KlineData From DB the last data: " + last.getInstrumentID() + ": " + last.getTime());
                }
                if (requestKlineData) {
                }
            }
        }.execute();
    }

    /**
     * Registered in onCreateView for the K-line buttons broadcast. It reads the four button flags,
     * each defaulting to false when missing, and logs them.
     */
    private BroadcastReceiver mKHtmlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talrivex.magnifier.ACTION_KHTML_BTNS_STATUS".equals(intent.getAction())) {
                boolean left        = intent.getBooleanExtra("left", false);
                boolean right       = intent.getBooleanExtra("right", false);
                boolean add         = intent.getBooleanExtra("add", false);
                boolean subtraction = intent.getBooleanExtra("sub", false);
                SimpleLogger.log("kxt",
                               "left = " + left + " ;right = " + right + " ;add = " + add + " ;sub = " + subtraction);
            }
        }
    };

    /**
     * Each resume redraws the account footer, the trade-rule animation and the buy-button style,
     * because login state, rule reading and quick-buy settings may have changed on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAccountHeader();
        updateTradeRuleQuestion();
        updateBuyButtons();
        if (isScoreActive) {
            //激活积分后刷新积分账户
            showAvailableScore();
        }
    }

    /**
     * The question-mark animation runs only while the rules for this code and lobby type are
     * unread.
     */
    private void updateTradeRuleQuestion() {
        if (mQuestionDrawable != null && mProduct != null) {
            String symbol = mProduct.getInstrumentCode();
            int    type   = mProduct.getLobbyType();
            if (AppPrefs.getInstance().isTradeRuleUnread(symbol, type)) {
                mQuestionDrawable.start();
            } else {
                mQuestionDrawable.stop();
            }
        }
    }

    /**
     * Checks in priority order: not logged in shows sign-in, logged in but inactive shows
     * activation, otherwise the balance footer. The holding footer is never chosen here; only
     * showHoldingView shows it.
     */
    public void updateAccountHeader() {
        if (!isUserLogin()) {// 未登陆
            showUserSignView();
        } else if (!isAvailableAccountActive()) { // 未激活
            showActiveAccountView();
        } else { // 已激活
            showBalanceView();
        }

    }

    /**
     * Sends the flash chart an empty reflush when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mWebViews[0] != null) {
            mWebViews[0].loadUrl("javascript:reflush('')");
        }
    }

    /**
     * Unlike onClick, this never falls through to recharge. Score activation text activates the
     * score account, and any other text, such as the recharge label, opens cash account binding.
     */
    public void performActivateAccountButtonClick() {
        if (isAdded()) {
            if (getString(R.string.active_score_account).equals(mInsertAmtBtn.getText().toString().trim())) {
                activeScoreAccount();
            } else {
                activeCashAccount();
            }
        }
    }


}
