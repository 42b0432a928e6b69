/*
 * Hosts an in-app WebView page whose URL, title and title-bar buttons come from intent extras,
 * plus static launchers that build those intents for particular server pages. A launcher assembles
 * a URL with the nested UrlBuilder (a base from ApiConfig plus query params such as token), puts
 * it under KEY_URL with flag extras and starts this activity. On the first onResume, initViews
 * configures the WebView and its clients, then processIntent reads the extras, sets up the title
 * bar and loads either inline HTML or the URL. Link clicks pass through shouldOverrideUrlLoading,
 * which keeps same-host pages in this WebView and hands other links to outside apps. mTitle,
 * updated as each page finishes, selects special handling on page finish and on back or close.
 */
package com.talrivex.magnifier.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.NavInfo;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.gson.NewsNoticeModel;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.information.Article;
import com.talrivex.magnifier.webviewjs.AppJs;
import com.umeng.socialize.UMShareAPI;
import com.umeng.soexample.ShareUtil;
import com.miberio.magnifier.utils.AppInfoUtil;
import com.miberio.magnifier.utils.Logger;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * 新webview
 * Intent intent = new Intent(context, WebActivity.class);
 * intent.putExtra("title", title);
 * intent.putExtra("url", url);// 完整url
 * intent.putExtra("has_service", true); 是否带客服按钮
 * intent.putExtra("has_close_button", true);
 * intent.putExtra("html", html);// html内容
 * intent.putExtra("background_color", color)// 背景色
 * intent.putExtra("has_share_article", true);
 * intent.putExtra("article", article);
 */

public class WebActivity extends Activity {

    /**
     * Extra keys shared by the static launchers, which write them, and by processIntent and the
     * title-bar handlers, which read them. A key changed on only one side makes the reader fall
     * back to its default value.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BACKGROUND_COLOR = "background_color";
    private static final String KEY_HTML = "html";
    // 有客服的
    private static final String KEY_HAS_SERVICE = "has_service";
    /**
     * Sent as the "version" query parameter by openTaskCenter and openAdBannerForResult.
     */
    private static final String TASK_CENTER_VERSION = "8";
    private static final String KEY_REGISTER_CHECKING = "register_checking";
    // 有关闭按钮的
    private static final String KEY_HAS_CLOSE_BUTTON = "has_close_button";
    private static final String KEY_HAS_SHARE_ARTICLE = "has_share_article";
    private static final String KEY_ARTICLE = "article";
    /**
     * Despite its value, a true extra under this key shows the title bar, and processIntent
     * defaults it to true when absent.
     */
    private static final String KEY_HAS_TITLE = "notitle";
    /**
     * These three keys are written by openCashCommodityProfile and read back at click time by the
     * addTransferCheck button to build the transfer record URL.
     */
    private static final String KEY_CAINIU_TOKEN = "cainiu_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TRADER_ID = "trader_id";

    /**
     * Assigned only in onCreate, so it holds the most recently created instance; with several
     * WebActivity pages stacked it points at the newest one.
     */
    private static WebActivity mInstance;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private TitleBar mTitleBar;
    /**
     * Starts as the KEY_TITLE extra and is replaced by the page's HTML title or the NavInfo title
     * when a page finishes; its text decides the onPageFinished special cases and whether back or
     * close asks before leaving.
     */
    private String mTitle;
    /**
     * The URL this activity was opened with; isOwnHost compares link hosts against it and
     * shareArticle appends to it.
     */
    private String mUrl;

    /**
     * Returns the instance stored by the latest onCreate, or null if none has been created yet.
     */
    public static WebActivity getInstance(){
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // Views are looked up later, in onResume through initViews, not here.
        this.setContentView(R.layout.activity_web);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check runs setup once per instance: the first resume configures the WebView and
        // loads the page, while later resumes, such as returning from another screen, keep the
        // loaded page as it is. Only getIntent() is processed, so the intent that created the
        // activity decides the page.
        if (mWebView == null) {
            initViews();
            processIntent(getIntent());
        }
    }

    /**
     * 设置标题栏，无论参数如何标题栏始终可见
     */
    public void setTitleVisible(boolean isVisible){

        // Does nothing when called before initViews has found the title bar.
        if (mTitleBar != null){
            int visibility = View.VISIBLE;
            if (isVisible){
                visibility = View.VISIBLE;
            } else {
                visibility = View.VISIBLE;
            }
            mTitleBar.setVisibility(visibility);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    private void initViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        setTitleVisible(true);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.web);
        // JavaScript is needed both by the pages and by the getNavInfo() call made from
        // onPageFinished.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不要使用缓存
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // Page scripts reach the bridge under the name "AppJs", and it stays attached for every
        // page loaded in this WebView, including later same-host navigations.
        mWebView.addJavascriptInterface(new AppJs(this), "AppJs");

        // Clearing history, cache and form data before the first load makes back navigation start
        // at this activity's first page and keeps data from earlier pages from being reused.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("WebActivity", "onPageFinished: " + url);
                String htmlTitle = view.getTitle();
                Log.d("WebActivity", "onPageFinished: title: " + htmlTitle);
                // The HTML title replaces mTitle only when it is non-empty and not a piece of the
                // URL, which filters out titles that only repeat the address of a page without a
                // real title.
                if (!TextUtils.isEmpty(htmlTitle) && !url.contains(htmlTitle)) {
                    mTitle = htmlTitle;
                }

                // evaluateJavascript exists from KitKat on. Its callback runs after the rest of
                // onPageFinished has already set the title below, so a NavInfo title from the page
                // overrides that title a moment later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript("getNavInfo()", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            // The value is the JSON text of getNavInfo()'s return value; Gson maps
                            // it onto NavInfo, and a JSON null parses to null and is skipped.
                            String navInfoJson = (String)value;
                            if (value != null) {
                                NavInfo navInfo = new Gson().fromJson(navInfoJson, NavInfo.class);
                                if (navInfo != null) {
                                    // A NavInfo result sets the title, the back icon and a
                                    // right-hand text button that opens navRightUrl in a new
                                    // WebActivity with its title bar shown.
                                    mTitle = navInfo.navTitle;
                                    mTitleBar.setTitle(mTitle);
                                    mTitleBar.setBackButtonDrawable(R.drawable.ic_white_back);
                                    mTitleBar.setRightText(navInfo.navRightText, new TitleBar.ButtonsClickListener() {
                                        @Override
                                        public void onButtonClick(View v) {
                                            // entire is true, so navRightUrl is used unchanged and
                                            // is not passed through ApiConfig.buildUrl.
                                            openNewWebActivity(WebActivity.this, navInfo.navRightUrl, true, false);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

                // Runs synchronously with whatever mTitle holds now: the intent title or the HTML
                // title accepted above.
                mTitleBar.setTitle(mTitle);
                if (!TextUtils.isEmpty(mTitle)) {
                    // Pages are matched by exact equality with localized string resources:
                    // deposit, withdraw and exchange-information pages are left alone, the product
                    // introduction page marks AppPrefs as viewed, and the turntable page gets a
                    // share button. Editing those strings changes which pages match.
                    if (mTitle.equals(getResources().getString(R.string.commodity_withdraw)) || mTitle.equals(
                            getResources().getString(R.string.commodity_deposit))
                            || mTitle.equals(getResources().getString(R.string.exchange_information))) {
                        // 出入金及交易所信息页不做处理
                    } else if (mTitle.equals(getResources().getString(R.string.know_about_product))) {
                        AppPrefs.getInstance().setKnowAboutProductViewed(true);
                    } else if (mTitle.equals(getResources().getString(R.string.luck_turntable))) {
                        // Runs on each finished page with this title and installs the share
                        // listener again each time.
                        addShareTurntable();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("web url = " + url);
                // Tests run in order and the first match wins; every branch returns true, so the
                // WebView never loads a clicked URL itself and same-host pages are loaded by the
                // explicit loadUrl at the end.
                if (url.contains("mqqwpa")) {
                    openEnterpriseQQ(url);
                } else if (url.contains("activity/service.html")
                        || url.startsWith("http://wpd.b.qq.com/page/info.php")) {
                    MySelfUtil.openCustomerService(WebActivity.this);
                } else if (url.contains("account/accCenter.html")) {
                    ToastUtil.show("实盘已激活！");
                    finish();
                } else if (url.startsWith("intent:")) {
                    // Intent Schemes 跳转
                    openApp(url);
                } else if (!isOwnHost(url)) {
                    // 其他网站交给浏览器打开，不带 AppJs
                    openApp(url);
                } else {
                    // Only links whose host equals the API host or the first page's host stay in
                    // this WebView.
                    mWebView.loadUrl(url);
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("WebActivity", "onConsoleMessage: " + consoleMessage);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again if hidden, so a new
                // navigation after a finished load brings the bar back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to an outside app as an ACTION_VIEW of the download URL;
                // when no app resolves it, nothing happens and the user sees no message.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Deprecated
    private void addCustomerService() {
        // Makes the right-hand text visible and turns it into a customer-service button;
        // processIntent calls this when KEY_HAS_SERVICE is true.
        mTitleBar.setRightTextGone(false);
        mTitleBar.setRightText(R.string.customer_service, new TitleBar.ButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                MySelfUtil.openCustomerService(WebActivity.this);
            }
        });
    }

    private void addTransferCheck() {
        mTitleBar.setRightText(R.string.transfer_check, new TitleBar.ButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                // The tokens are read from this activity's intent at click time. Missing extras
                // come back null, and UrlBuilder leaves null values out of the query.
                String cainiuToken = getIntent().getStringExtra(KEY_CAINIU_TOKEN);
                String token = getIntent().getStringExtra(KEY_TOKEN);
                String traderId = getIntent().getStringExtra(KEY_TRADER_ID);

                String url = new UrlBuilder()
                        .setBaseUrl(ApiConfig.buildUrl("/activity/transRecord.html"))
                        .addParam("cainiuToken", cainiuToken)
                        .addParam("token", token)
                        .addParam("traderId", traderId)
                        .build();
                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                intent.putExtra(KEY_URL, url);
                intent.putExtra(KEY_HAS_CLOSE_BUTTON, true);
                WebActivity.openWeb(WebActivity.this, intent);
            }
        });
    }

    private void addShareArticleFeature() {
        // The share icon replaces the right-hand button. The article is read from the intent only
        // on click, and nothing is shared when the extra is absent.
        mTitleBar.setRightDrawable(getResources().getDrawable(R.drawable.ic_share));
        mTitleBar.setOnButtonsClickListener(new TitleBar.ButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                Article article = (Article) getIntent().getSerializableExtra(KEY_ARTICLE);
                if (article != null) {
                    shareArticle(article);
                }
            }
        });
    }

    private void addShareTurntable() {
        mTitleBar.setRightDrawable(getResources().getDrawable(R.drawable.ic_share));
        mTitleBar.setOnButtonsClickListener(new TitleBar.ButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                // Uses ShareUtil's default title and content with the turntable share URL.
                String content = ShareUtil.DEAFULT_CONTENT;
                String url = ApiConfig.ApiURL.TURNTABLE_SHARE_URL;
                String title = ShareUtil.DEAFULT_TITLE;
                shareContent(content, url, title);
            }
        });
    }

    /**
     * n must not be null. The token is an empty string when no user is logged in, so the URL still
     * carries "token=" with no value, because UrlBuilder skips only null values. When context is
     * not an Activity, openWebForResult starts nothing.
     */
    public static void openAdBannerForResult(Context context, NewsNoticeModel.New n, int requestCode) {
        if (context != null) {
            String token = "";
            if (UserSession.getInstance().isLoggedIn()) {
                token = UserSession.getInstance().getToken();
            }
            String title = n.getTitle();
            String url = new UrlBuilder()
                    .setBaseUrl(n.getFullUrl())
                    .addParam("version", TASK_CENTER_VERSION)
                    .addParam("token", token)
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            openWebForResult(context, intent, requestCode);
        }
    }

    /**
     * Same token rule as openAdBannerForResult; the page opens with the task-center title and a
     * visible title bar.
     */
    public static void openTaskCenter(Context context) {
        if (context != null) {
            String token = "";
            if (UserSession.getInstance().isLoggedIn()) {
                token = UserSession.getInstance().getToken();
            }
            String title = context.getString(R.string.task_center_title);
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/activity/award.html"))
                    .addParam("version", TASK_CENTER_VERSION)
                    .addParam("token", token)
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, true);
            openWeb(context, intent);
        }
    }

    /**
     * The token is taken without a login check, and the version parameter is the app's version
     * name. The given url becomes the base, with the query appended after a "?".
     */
    public static void openAccountItemUrl(Context context, String url) {
        Log.e("web","openAccountItemUrl.....................");
        if (context != null) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_URL, new UrlBuilder()
                            .setBaseUrl(url)
                            .addParam("token", UserSession.getInstance().getToken())
                            .addParam("version", AppInfoUtil.getVersionName(App.getAppContext()))
                            .build()
            );
            intent.putExtra(KEY_HAS_TITLE, true);
            openWeb(context, intent);
        }
    }


    /**
     * tail is a path resolved by ApiConfig.buildUrl; the page gets a close button that routes
     * through onCloseButtonClick and a customer-service button.
     */
    public static void openProtocol(Context context, String title, String tail) {
        if (context != null) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, ApiConfig.buildUrl(tail));
            intent.putExtra(KEY_HAS_CLOSE_BUTTON, true);
            intent.putExtra(KEY_HAS_SERVICE, true);
            openWeb(context, intent);
        }
    }

    /**
     * The long id is written into the query through its toString(), for example id 42 becomes
     * "id=42".
     */
    public static void openKnowledgeDetail(Context context, long id) {
        if (context != null) {
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/activity/studyDtl.html"))
                    .addParam("id", id)
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_URL, url);
            openWeb(context, intent);
        }
    }

    /**
     * With no params, UrlBuilder returns the base URL unchanged. The title matches the string
     * onPageFinished uses to set the viewed flag, but a non-empty HTML title not found in the URL
     * replaces mTitle first, and the flag is set only if the final mTitle still equals that
     * string.
     */
    public static void openKnowAboutUs(Context context) {
        if (context != null) {
            String title = context.getString(R.string.know_about_product);
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/activity/aboutus.html"))
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            openWeb(context, intent);
        }
    }

    /**
     * article must not be null; it travels in the intent so addShareArticleFeature can share it,
     * and the id query parameter lets shareArticle append "&share=news" to mUrl.
     */
    public static void openInformationDetail(Context context, Article article) {
        if (context != null) {
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/activity/newsDtl.html"))
                    .addParam("id", article.getId())
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_SHARE_ARTICLE, true);
            intent.putExtra(KEY_ARTICLE, article);
            openWeb(context, intent);
        }
    }

    public static void openFuturesRegister(Context context) {
        if (context != null) {
            String title = context.getString(R.string.futures_exchange_information);
            // Needs a logged-in LoginModel user with token info, because getUser().getTokenInfo()
            // is dereferenced without checks.
            String token = LoginModel.getUser().getTokenInfo().getToken();
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/activity/openAccount.html"))
                    .addParam("token", token)
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            openWeb(context, intent);
        }
    }

    public static void openBindAccount(Context context) {
        if (context != null) {
            String title = context.getString(R.string.account_bind_ex);
            // Adds a close button, no service button and a visible title bar on top of the token
            // URL.
            String token = LoginModel.getUser().getTokenInfo().getToken();
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/account/bindAccount.html"))
                    .addParam("token", token)
                    .build();

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_SERVICE, false);
            intent.putExtra(KEY_HAS_CLOSE_BUTTON, true);
            intent.putExtra(KEY_REGISTER_CHECKING, true);
            intent.putExtra(KEY_HAS_TITLE, true);
            openWeb(context, intent);
        }
    }

    public static void cainiuActivate(Context context) {
        if (context != null) {
            // Same token precondition; the type=original parameter is added to the account-opening
            // page URL.
            String token = LoginModel.getUser().getTokenInfo().getToken();
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/account/openAccount.html"))
                    .addParam("token", token)
                    .addParam("type", "original")
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_HAS_TITLE, true);
            intent.putExtra(KEY_URL, url);
            openWeb(context, intent);
        }
    }


    public static void openShareForGiftPage(Context context) {
        // Delegates to openH5ByUrl with no title, so the page's HTML title fills the bar after
        // loading.
        openH5ByUrl(context, "", "/activity/spread.html", true);
    }

    public static void openTradeRule(Context context, Product p) {
        if (context != null && p != null) {
            // The title is formatted with the product's commodity name, and the instrument code
            // selects both the base URL and the futureType parameter.
            String title = TextUtil.getFormattedString(context, R.string.trade_rule, p.getCommodityName());
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.getTradeRuleUrl(p.getInstrumentCode()))
                    .addParam("futureType", p.getInstrumentCode())
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            openWeb(context, intent);
        }
    }

    public static void openCashCommodityRegister(Context context) {
        if (context != null) {
            String title = context.getString(R.string.exchange_open_account);
            // No KEY_TITLE extra is put, so the bar starts empty and mTitle comes from the page's
            // HTML title; the give-up dialog on back or close appears only if that title equals
            // the exchange_open_account string.
            String token = LoginModel.getUser().getTokenInfo().getToken();
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/activity/register.html"))
                    .addParam("token", token)
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_SERVICE, true);
            intent.putExtra(KEY_HAS_CLOSE_BUTTON, true);
            intent.putExtra(KEY_REGISTER_CHECKING, true);
            openWeb(context, intent);
        }
    }

    public static void openCashCommodityRegisterfromOriginal(Context context) {
        if (context != null) {
            String title = context.getString(R.string.exchange_open_account);
            // Same as openCashCommodityRegister plus type=original in the query.
            String token = LoginModel.getUser().getTokenInfo().getToken();
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/activity/register.html"))
                    .addParam("token", token)
                    .addParam("type", "original")
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_SERVICE, true);
            intent.putExtra(KEY_HAS_CLOSE_BUTTON, true);
            intent.putExtra(KEY_REGISTER_CHECKING, true);
            openWeb(context, intent);
        }
    }

    public static void openCashCommodityLogin(Context context) {
        // Unlike the other launchers, context is used without a null check.
        String token = LoginModel.getUser().getTokenInfo().getToken();
        String url = new UrlBuilder()
                .setBaseUrl(ApiConfig.buildUrl("/activity/njsLogin.html"))
                .addParam("token", token)
                .build();
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_HAS_SERVICE, true);
        intent.putExtra(KEY_HAS_CLOSE_BUTTON, true);
        intent.putExtra(KEY_REGISTER_CHECKING, true);
        openWeb(context, intent);
    }

    public static void openCashCommodityProfile(Context context) {
        if (context != null) {
            String title = context.getString(R.string.exchange_information);
            String cainiuToken = LoginModel.getUser().getTokenInfo().getToken();
            // The commodity account is looked up by the logged-in user's secret; its token and
            // trader id go into the URL and, together with the app token, into extras for the
            // addTransferCheck button.
            CommodityUser commodityUser = CommodityUser.getUser(LoginModel.getUser().getTokenInfo().getUserSecret());
            String token = commodityUser.getToken();
            String traderId = commodityUser.getTraderId();
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/activity/njsInfor.html"))
                    .addParam("cainiuToken", cainiuToken)
                    .addParam("token", token)
                    .addParam("traderId", traderId)
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_SERVICE, true);
            intent.putExtra(KEY_HAS_CLOSE_BUTTON, true);
            intent.putExtra(KEY_CAINIU_TOKEN, cainiuToken);
            intent.putExtra(KEY_TOKEN, token);
            intent.putExtra(KEY_TRADER_ID, traderId);
            openWeb(context, intent);
        }
    }


    public static void openH5RealName(Context context) {
        // These wrappers open the given path with an empty title and a visible title bar through
        // openH5ByUrl.
        openH5ByUrl(context, "", "/account/realName.html", true);
    }

    public static void openH5TrandDetail(Context context) {
        openH5ByUrl(context, "", "/account/detail.html", true);
    }

    public static void openH5BindBank(Context context) {
        openH5ByUrl(context, "", "/account/bindBank.html", true);
    }

    public static void openH5IntegralStore(Context context) {
        openH5ByUrl(context, "", "/activity/integralStore/index.html", true);
    }

    public static void openH5MoneyIn(Context context) {
        openH5ByUrl(context, "", "/account/banks.html", true);
    }

    /**
     * Builds token (empty when logged out), type=original and the app version onto a path resolved
     * by ApiConfig.buildUrl. The title extra is put only when non-empty, so an empty title leaves
     * mTitle null until the page supplies one.
     */
    private static void openH5ByUrl(Context context, String title, String tail, boolean needTitle) {
        if (context != null) {
            String token = "";
            if (UserSession.getInstance().isLoggedIn()) {
                token = UserSession.getInstance().getToken();
            }
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl(tail))
                    .addParam("token", token)
                    .addParam("type","original")
                    .addParam("version", AppInfoUtil.getVersionName(context))
                    .build();
            Log.e("openH5ByUrl","openH5ByUrl: "+tail);
            Intent intent = new Intent(context, WebActivity.class);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(KEY_TITLE, title);
            }
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_HAS_TITLE, needTitle);
            openWeb(context, intent);
        }
    }
    // 入金
    public static void openMoneyIn(Context context) {
        if (context != null) {
            // The deposit title is one of the titles onPageFinished deliberately leaves untouched.
            String title = context.getResources().getString(R.string.commodity_deposit);
            String cainiuToken = LoginModel.getUser().getTokenInfo().getToken();
            CommodityUser commodityUser = CommodityUser.getUser(LoginModel.getUser().getTokenInfo().getUserSecret());
            String token = commodityUser.getToken();
            String traderId = commodityUser.getTraderId();
            String url = new UrlBuilder()
                    .setBaseUrl(ApiConfig.buildUrl("/activity/moneyIn.html"))
                    .addParam("cainiuToken", cainiuToken)
                    .addParam("token", token)
                    .addParam("traderId", traderId)
                    .build();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
            openWeb(context, intent);
        }
    }

    /**
     * The URL is taken in one of three ways: used as given when entire is true, used as given when
     * it starts with "http" (which also covers "https"), otherwise treated as a path and passed to
     * ApiConfig.buildUrl, so "/activity/x.html" becomes a server URL.
     */
    public static void openNewWebActivity(Context context, String tail, boolean showTitle,
                                          boolean entire) {
        if (context != null) {
            Intent intent = new Intent(context, WebActivity.class);
            if (entire) { // 全路径，直接使用
                intent.putExtra(KEY_URL, tail);
            } else if (tail.startsWith("http")) {
                intent.putExtra(KEY_URL, tail);
            } else {
                intent.putExtra(KEY_URL, ApiConfig.buildUrl(tail));
            }
            intent.putExtra(KEY_HAS_TITLE, showTitle);
            openWeb(context, intent);
        }
    }

    private static void openWeb(Context context, Intent intent) {
        // Starts the page with plain startActivity on the given context; no flags are added.
        context.startActivity(intent);
    }

    private static void openWebForResult(Context context,
                                         Intent intent, int requestCode) {
        // Results come back only to an Activity caller; for any other context nothing is started.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Builds "base?k1=v1&k2=v2". Parameters are kept in a HashMap, so their order in the output is
     * not the order of addParam calls, and adding the same key twice keeps only the last value.
     */
    public static class UrlBuilder {

        private Map<String, Object> params;
        private String baseUrl;

        public UrlBuilder() {
        }

        /***
         * @param url baseurl
         * @return 当前builder
         */
        public UrlBuilder setBaseUrl(String url) {
            this.baseUrl = url;
            return this;
        }

        /**
         * The map is created lazily, so a builder with no addParam calls returns only the base
         * URL.
         */
        public UrlBuilder addParam(String key, Object value) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        public String build() {
            StringBuilder sb = new StringBuilder();
            // A null or empty base yields only the query part.
            if (!TextUtils.isEmpty(baseUrl)) {
                sb.append(baseUrl);
            }

            // Null values are skipped and each value is appended as its toString() text. For
            // example base "B" with token "t" and id 5 gives "B?token=t&id=5" (or the two pairs
            // swapped), and the trailing '&' is removed. If every value is null, the result is
            // "B?".
            if (params != null && !params.isEmpty()) {
                sb.append("?");
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    sb.append(entry.getKey());
                    sb.append('=');
                    sb.append(entry.getValue().toString());
                    sb.append('&');
                }

                if (sb.toString().endsWith("&")) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Defaults when extras are missing: no service button, the title_color background, no close
     * handling, title bar shown. bgColor is a color resource id, so it goes to
     * setBackgroundResource and not to a color setter.
     */
    private void processIntent(Intent intent) { // some settings before load url
        if (intent != null) {
            mTitle = intent.getStringExtra(KEY_TITLE);
            mUrl = intent.getStringExtra(KEY_URL);
            Boolean hasService = intent.getBooleanExtra(KEY_HAS_SERVICE, false);
            int bgColor = intent.getIntExtra(KEY_BACKGROUND_COLOR, R.color.title_color);
            boolean hasCloseButton = intent.getBooleanExtra(KEY_HAS_CLOSE_BUTTON, false);
            String html = intent.getStringExtra(KEY_HTML);

            boolean hasShareArticle = intent.getBooleanExtra(KEY_HAS_SHARE_ARTICLE, false);
            boolean hasTitle = intent.getBooleanExtra(KEY_HAS_TITLE,true);
            mTitleBar.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            mTitleBar.setTitle(mTitle);
            mTitleBar.setBackgroundResource(bgColor);
            // Both branches set the same back icon; only the close-button variant also routes the
            // title-bar back button to onCloseButtonClick.
            if (hasCloseButton) {
                mTitleBar.setBackButtonDrawable(R.drawable.ic_white_back);
                mTitleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
                    @Override
                    public void onBackPressed(View v) {
                        onCloseButtonClick();
                    }
                });
            } else {
                mTitleBar.setBackButtonDrawable(R.drawable.ic_white_back);
            }

            if (hasService) {
                addCustomerService();
            }
            if (hasShareArticle) {
                addShareArticleFeature();
            }
            // Inline HTML takes precedence over the URL when both are present; with a null base
            // URL, the HTML has no page origin for resolving relative links.
            if (!TextUtils.isEmpty(html)) {
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                mWebView.loadUrl(mUrl);
            }
        }
    }

    private void onCloseButtonClick() {
        // Unlike onBackPressed, this does not step back through WebView history: it closes the
        // page, except for the open-account page, which asks first.
        if (!TextUtils.isEmpty(mTitle)) {
            if (mTitle.equals(getString(R.string.exchange_open_account))) {
                showGiveUpDialog();
            } else {
                finish();
            }
        } else
            finish();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history; only on the first page does it leave, and
        // the open-account page asks for confirmation through showGiveUpDialog.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (!TextUtils.isEmpty(mTitle)) {
                if (mTitle.equals(getString(R.string.exchange_open_account))) {
                    showGiveUpDialog();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    private void shareArticle(Article article) {
        // mUrl is expected to already have a query, as openInformationDetail adds id, so
        // "&share=news" joins it. The shared text is the summary followed directly by that URL.
        String url = mUrl;
        url += "&share=news";
        shareContent(article.getSummary() + url, url, article.getTitle());
    }

    private void shareContent(String content, String url, String title) {
        Log.e("share","WebActivity"+"---分享入口>>>\n"+"title:"+title+"\n"+"content:"+content+"\n"+"url"+url);
        // Strips a leading literal "null" that string concatenation produces from a null part, for
        // example a null summary plus the URL gives "null" followed by the address.
        String sharedUrl = url.substring(0,4).equals("null") ? url.substring(4) : url;
        String shareContent = content.substring(0,4).equals("null") ? content.substring(4) : content;
        // The share window is anchored to the title bar and uses the app icon as the shared image.
        MySelfUtil.showShareWindow(ShareUtil
                .getInstance(WebActivity.this)
                .setWithMediaResId(R.mipmap.ic_launcher)
                .setShare(title, shareContent, sharedUrl), WebActivity.this,
                findViewById(R.id.title_bar));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only when request code and result code both equal this value is the page reloaded; every
        // result is then forwarded to UMShareAPI so share callbacks can complete.
        if (requestCode == 0x1100 && resultCode == 0x1100) {
            mWebView.reload();
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void showGiveUpDialog() {
        // "Go on" only dismisses the dialog and keeps the page; "give up" finishes the activity.
        new MessageDialog.Builder(this)
                .setMessage(R.string.give_up_open_account)
                .setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    private static final String PAY_GOHUIFUPAY = "goHuifuPay";
    private static final String PAY_GOQWPAY = "goQWPay";
    private static final String PAY_GOFKPAY = "goFKPay";
    private static final String PAY_GOJBYPAY = "goJBPay";
    private static final String PAY_GOTONGPAY = "goTongPay";

    private static final String TAG = "WebActivity";

    private void openApp(String intentUrl) {
        try {
            // URI_INTENT_SCHEME turns an "intent:" URI into the intent it encodes and turns a
            // plain web URL into an ACTION_VIEW intent for that URL, so both kinds of link from
            // shouldOverrideUrlLoading end up here. A malformed URI is only logged.
            Intent intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
            // Restricted before resolving, so resolveActivity and startActivity see the same
            // limited intent.
            restrictToBrowsable(intent);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastUtil.show("应用未安装");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 链接是否在本应用的服务器或本页打开时所在的网站上
     */
    private boolean isOwnHost(String url) {
        // Hosts are compared exactly, so a subdomain counts as a different host. A URL without a
        // host, such as "about:blank", returns false and goes to openApp.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(ApiConfig.getHost()).getHost())
                || mUrl != null && host.equals(Uri.parse(mUrl).getHost()));
    }

    private void openEnterpriseQQ(String schemeUrl) {
        try {
            // Same flow as openApp, with a toast asking the user to install the needed app when
            // nothing resolves.
            Intent intent = Intent.parseUri(schemeUrl, Intent.URI_INTENT_SCHEME);
            restrictToBrowsable(intent);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastUtil.show(R.string.please_install_qq_first);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private static void restrictToBrowsable(Intent intent) {
        // The BROWSABLE category limits matches to activities that accept links from a browser,
        // and clearing the component and the selector (available from API 15) keeps the parsed URI
        // from naming a specific target component.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
    }
}
