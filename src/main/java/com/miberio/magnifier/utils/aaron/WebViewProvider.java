/*
 * Gives out one provider per Activity and uses it to build ready-configured NoScrollWebViews.
 * getInstance keeps providers in a WeakHashMap keyed by activity, with weak references to the
 * providers as values, so the map holds neither of them strongly. createWebView returns a view it
 * is given untouched, and builds and sets up a new one only when passed null.
 */
package com.miberio.magnifier.utils.aaron;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 每个 Activity 一个，给页面提供设置好的 WebView：开启 JavaScript 和 DOM 存储，链接在本 WebView 内打开，
 * 铺满父布局。已有的 WebView 原样复用，只有传入 null 时才新建。
 */
public class WebViewProvider {

    private static final Map<Activity, WeakReference<WebViewProvider>> PROVIDERS = new WeakHashMap<>();

    private final Activity activity;

    private WebViewProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * Synchronized because PROVIDERS is a plain WeakHashMap shared by all callers. The provider
     * can be garbage-collected while its activity still lives; a new one then replaces the empty
     * reference.
     */
    public static synchronized WebViewProvider getInstance(Activity activity) {
        WeakReference<WebViewProvider> ref = PROVIDERS.get(activity);
        WebViewProvider provider = ref != null ? ref.get() : null;
        if (provider == null) {
            provider = new WebViewProvider(activity);
            PROVIDERS.put(activity, new WeakReference<>(provider));
        }
        return provider;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("unchecked")
    public <T extends WebView> T createWebView(T webView) {
        // A non-null view comes back without any of the settings below.
        if (webView != null) {
            return webView;
        }
        NoScrollWebView created = new NoScrollWebView(activity);
        created.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = created.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        created.setWebViewClient(new WebViewClient());
        // The unchecked cast succeeds when T is WebView or NoScrollWebView. A null argument typed
        // as any other subclass fails with ClassCastException at the caller.
        return (T) created;
    }
}
