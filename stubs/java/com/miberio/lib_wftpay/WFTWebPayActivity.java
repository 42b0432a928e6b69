package com.miberio.lib_wftpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Stand-in for the WFT pay library's cashier page (a billing service that is not rebuilt here): it
 * loads the pay URL handed over under "qrurl" in a WebView and hands weixin:// and alipays:// links
 * to the wallet apps. The page is the gateway's; its stand-in never takes money.
 */
public class WFTWebPayActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("支付");
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WFTWebPayActivity.this, "未安装对应的支付应用", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("qrurl");
        if (url == null || url.isEmpty()) {
            Toast.makeText(this, "支付地址为空", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
