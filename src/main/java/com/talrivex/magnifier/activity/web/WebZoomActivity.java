/*
 * Shows a web page in a pinch-zoomable WebView that exposes the AppJs bridge. openWeb passes TITLE
 * and URL extras and always uses startActivity, so this screen returns no result. onCreate reads
 * the title before initViews sets up the view and loads the URL. Links whose host matches the
 * start URL's host, ignoring case, load in place; every other link is handed to an ACTION_VIEW
 * intent. The title bar's back button just finishes the activity.
 */
package com.talrivex.magnifier.activity.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.webviewjs.AppJs;
import com.miberio.magnifier.widget.TitleBar;

public class WebZoomActivity extends BaseActivity {

    private WebView mWebView;
    private TitleBar mTitleBar;
    private String mTitle;

    private ProgressBar mProgressBar;

    private void initListener() {

        mTitleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                // Finishes without setting a result, unlike the other web screens.
                finish();
            }
        });
    }

    public static void openWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, WebZoomActivity.class);
        intent.putExtra("TITLE", title);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("URL", url);
        }
        // startActivity is used even for Activity contexts, so no request code is involved.
        context.startActivity(intent);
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
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        //不显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 支持缩放
        webSettings.setSupportZoom(true);

        //添加js交互接口
        mWebView.addJavascriptInterface(new AppJs(this), "AppJs");
        // 清除缓存
        mWebView.clearHistory();
        // Clears the disk cache as well, which matches the LOAD_NO_CACHE setting above.
        mWebView.clearCache(true);
        mWebView.clearFormData();
        Log.d("TAG", "WebZoomActivity");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The start URL is read again for each navigation, so the allowed host never
                // changes during the session.
                String startUrl = getIntent().getStringExtra("URL");
                String host = startUrl == null ? null : Uri.parse(startUrl).getHost();
                // The comparison ignores case, so host h and H match. Without a start URL the host
                // is null, and every link opens outside.
                if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // A link that no app can open is only logged, and the page stays as it
                        // was.
                        Log.w("TAG", "No activity to open link", e);
                    }
                }
                // Always true, because every link has already been loaded in place or handed off.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the progress bar hides; lower values show it again and set its level.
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
        // With no URL extra the WebView stays empty.
        if (getIntent().hasExtra("URL")) {
            mWebView.loadUrl(getIntent().getStringExtra("URL"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        // Uses the same activity_web_view layout as WebViewActivity, so the titleBar, webView1 and
        // pb ids must exist there.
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
}
