/*
 * Shows a web page or an HTML string in a WebView that exposes the AppJs bridge, and decides for
 * each navigation whether the link stays in the WebView, goes to another app, or ends the screen.
 * The static entry points build URLs with UrlBuilder where needed and pass TITLE plus URL or DATA
 * extras through the private openWeb. That method uses startActivityForResult when the caller is
 * an Activity and a real request code is given. onCreate reads the title first; initViews then
 * configures the WebView and loads the URL, or the DATA string when there is no URL. Back
 * navigation reports 90007 for the task center title and RESULT_CANCELED otherwise.
 */
package com.talrivex.magnifier.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.webviewjs.AppJs;
import com.umeng.socialize.UMShareAPI;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.widget.TitleBar;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    /**
     * Sent as the version query parameter by openTaskCenter.
     */
    public static final String TASK_CENTER_VERSION = "8";
    private static final String TAG = "WebViewActivity";
    private static final Integer REQUEST_CODE_ILLEGAL = -10001;
    private WebView mWebView;
    private TitleBar mTitleBar;
    private String mTitle;

    private ProgressBar mProgressBar;

    private void initListener() {

        mTitleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                if (mTitleBar.getTitleText().equals(getString(R.string.task_center_title))) {
                    setResult(90007);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    /**
     * 打开企业QQ
     *
     * @param url
     */
    private void openEnterpriseQQ(String url) {
        Intent intent = null;
        try {
            // Parses an intent: scheme URI into a full Intent, including any extras encoded in the
            // link.
            intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            // Adding BROWSABLE and clearing both component and selector keeps the link from naming
            // a specific component. The system then resolves only activities that accept browsable
            // intents.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // When no app can handle the intent, a toast is shown instead of starting an activity.
            if (intent.resolveActivity(getPackageManager()) != null) { //可以接收
                startActivity(intent);
            } else { //没有应用可以接收
                ToastUtil.show(R.string.please_install_qq_first);
            }
        } catch (URISyntaxException e) {
            // A malformed URI is only logged, and the page stays where it was.
            e.printStackTrace();
        }
    }

    /**
     * 链接是否在本应用的服务器或本页打开时所在的网站上
     */
    private boolean isOwnHost(String url) {
        // A URL without a host, such as a javascript: or data: link, yields null, and the method
        // returns false.
        String host = Uri.parse(url).getHost();
        String startUrl = getIntent().getStringExtra("URL");
        // Host comparison with equals is case-sensitive. If the start URL has host h, a link on h
        // returns true, a link on H returns false, and a link on the API host returns true.
        return host != null && (host.equals(Uri.parse(ApiConfig.getHost()).getHost())
                || startUrl != null && host.equals(Uri.parse(startUrl).getHost()));
    }

    private void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Does nothing when no installed app can view the URL.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public static void openProtocol(Context context, int requestCode, String type) {
        // Builds the protocol page URL with ?type=<type>. A null type is skipped by UrlBuilder and
        // leaves the URL ending in "?".
        openWeb(context, requestCode, context.getString(R.string.stock_protocol),
                new UrlBuilder().setUrl(ApiConfig.buildUrl("/activity/tradeAndCost.html"))
                        .addParam("type", type).build(), null);
    }

    /**
     * The result goes to the fragment's onActivityResult. This overload never sends DATA.
     */
    public static void openProtocol(Fragment fragment, int requestCode, String type) {
        openWeb(fragment, requestCode, fragment.getString(R.string.stock_protocol),
                new UrlBuilder().setUrl(ApiConfig.buildUrl("/activity/tradeAndCost.html"))
                        .addParam("type", type).build());
    }

    public static void openTaskCenter(Context context, String url, String title) {
        Log.e(TAG, "openWeb:" + url);
        // Stays empty when logged out. UrlBuilder keeps empty non-null values, so the URL still
        // carries "token=".
        String token = "";
        if (UserSession.getInstance().isLoggedIn()) {
            token = UserSession.getInstance().getToken();
        }
        String urlWithParams = new UrlBuilder()
                .setUrl(url)
                .addParam("version", TASK_CENTER_VERSION)
                .addParam("token", token)
                .build();
        Log.d(TAG, urlWithParams);
        // Request code 1118 means an Activity caller gets a result back; other contexts use
        // startActivity.
        openWeb(context, 1118, title, urlWithParams, null);
    }

    public static void openWapPay(Context context, String url) {
        Log.e(TAG, "openWeb:" + url);
        // Opens the given URL under request code 2004 with a fixed title.
        openWeb(context, 2004, "支付", url, null);
    }

    private static void openWeb(Context context, int requestCode, String title, String url, String data) {
        Log.e(TAG, "openWeb:" + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("TITLE", title);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("URL", url);
        } else if (!TextUtils.isEmpty(data)) {
            intent.putExtra("DATA", data);
        }
        // A non-Activity context, or the sentinel code, falls back to startActivity, and no result
        // is returned.
        if (context instanceof Activity && requestCode != REQUEST_CODE_ILLEGAL.intValue()) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openWeb(Context context, String title, String url) {
        Log.e(TAG, "openWeb:" + url);
        openWeb(context, REQUEST_CODE_ILLEGAL.intValue(), title, url, null);
    }

    private static void openWeb(Fragment fragment, int requestCode, String title, String url) {
        Log.e(TAG, "openWeb:" + url);
        Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
        intent.putExtra("TITLE", title);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("URL", url);
        }
        // Always started for a result, whatever request code the caller passes.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openWebLoadData(Context context, String title, String data) {
        // A null URL makes openWeb store the HTML string as DATA instead.
        openWeb(context, REQUEST_CODE_ILLEGAL.intValue(), title, null, data);
    }

    public void h5loadUrl(final String title, final String url) {
        // Posting queues the load and the title change on the UI thread. This lets h5loadUrl be
        // called from a non-UI thread, such as a JavaScript bridge callback.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
                mTitleBar.setTitle(title);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @SuppressLint("NewApi")
    @Override
    public void initViews(View v) {
        super.initViews(v);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleBar.setTitle(mTitle);
        }
        mWebView = (WebView) findViewById(R.id.webView1);
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with clearCache below, every page is fetched fresh from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The wide viewport with overview mode zooms pages out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //添加js交互接口
        mWebView.addJavascriptInterface(new AppJs(this), "AppJs");
        // 清除缓存
        mWebView.clearHistory();
        // Passing true also deletes the cached files on disk, not only the in-memory cache.
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in order. A success URL ends the screen with RESULT_OK, then the
                // "mqqwpa" and info-page links go to other apps, then foreign hosts go to a
                // browser. Own-host links are loaded here. The method always returns true, so the
                // WebView never navigates on its own.
                if (url.startsWith(ApiConfig.ApiURL.BV_SUCCESS)) {
                    ToastUtil.show("成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (url.contains("mqqwpa")) {
                    openEnterpriseQQ(url);
                } else if (url.startsWith("http://wpd.b.qq.com/page/info.php")) {
                    MySelfUtil.openCustomerService(WebViewActivity.this);
                } else if (!isOwnHost(url)) {
                    // 其他网站交给浏览器打开，不带 AppJs
                    openBrowser(url);
                } else {
                    SimpleLogger.log("url", url);
                    mWebView.loadUrl(url);
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar hides. Any lower value shows it again if hidden and sets its
                // level.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);  //开始加载时进度条显示
                    }
                    mProgressBar.setProgress(newProgress);//设置加载进度
                }
            }
        });
        // A URL takes precedence over DATA, although openWeb only ever stores one of them.
        if (getIntent().hasExtra("URL")) {
            mWebView.loadUrl(getIntent().getStringExtra("URL"));
        } else if (getIntent().hasExtra("DATA")) {
            // Local HTML strings are shown at the largest text size.
            webSettings.setTextSize(WebSettings.TextSize.LARGEST);
            // With a null base URL, relative links in the HTML have nothing to resolve against.
            mWebView.loadDataWithBaseURL(null, getIntent().getStringExtra("DATA"), "text/html", "utf-8", null);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result is also forwarded to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        if (mTitleBar.getTitleText().equals(getString(R.string.task_center_title))) {
            setResult(90007);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initViews(R.layout.activity_web_view);
        initListener();
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        if (intent != null && intent.hasExtra("TITLE")) {
            mTitle = intent.getStringExtra("TITLE");
        }
    }

    /**
     * Joins a base URL and query parameters as key=value pairs separated by "&". Keys and values
     * are appended as they are, without URL encoding. Because of HashMap ordering,
     * setUrl(u).addParam("version","8").addParam("token","t") may give u?version=8&token=t or
     * u?token=t&version=8.
     */
    public static class UrlBuilder {

        private Map<String, Object> params;

        private String url;

        public UrlBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public UrlBuilder addParam(String key, Object value) {
            if (this.params == null) {
                // The map is created on the first addParam. Adding an existing key again replaces
                // its value.
                this.params = new HashMap<>();
            }
            this.params.put(key, value);
            return this;
        }

        public String build() {
            StringBuilder result = new StringBuilder();
            // With an empty or null url the result starts directly with "?".
            if (!TextUtils.isEmpty(this.url)) {
                result.append(this.url);
            }
            if (this.params != null && !this.params.isEmpty()) {
                result.append("?");
                for (Map.Entry<String, Object> entry : this.params.entrySet()) {
                    // Null values are skipped. If every value is null, the result ends with a bare
                    // "?".
                    if (entry.getValue() != null) {
                        result.append(entry.getKey());
                        result.append('=');
                        result.append(entry.getValue().toString());
                        result.append('&');
                    }
                }
                // Strips the "&" left after the last appended pair.
                if (result.toString().endsWith("&")) {
                    result.deleteCharAt(result.length() - 1);
                }
            }
            return result.toString();
        }
    }

}
