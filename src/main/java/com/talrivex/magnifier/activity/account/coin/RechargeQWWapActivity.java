package com.talrivex.magnifier.activity.account.coin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.coin.PrepareInfoHFBModel;
import com.talrivex.magnifier.model.gson.coin.PrepareInfoQWWapModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.List;

public class RechargeQWWapActivity extends BaseActivity {
    private PrepareInfoQWWapModel model;

    /**
     * Created with the current thread's looper, so pollTask runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * pollOrder sends nothing while this is false; both response listeners set it back to true.
     */
    private boolean canRequest = true;
    /**
     * Records whether pollTask is scheduled, so onPause removes it only after onResume has posted
     * it.
     */
    private boolean polling = false;

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pollOrder();
            // Reschedules itself after every run, so a query is attempted about once a second
            // without waiting for the previous reply.
            handler.postDelayed(pollTask, 1000);
        }
    };

    private void pollOrder() {
        if (!canRequest)
            return;
        // The anonymous TypeToken subclass keeps the generic response type, which Gson needs in
        // order to parse it.
        Type type = new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PrepareInfoHFBModel>>() {
        }.getType();
        new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<PrepareInfoHFBModel>>().url(ApiConfig.buildUrl("/trade/recharge/queryOrder"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("orderId", model.getOrderId())
                .type(type).listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<PrepareInfoHFBModel>>() {
            @Override
            public void onResponse(com.talrivex.magnifier.model.newmodel.Response<PrepareInfoHFBModel> response) {
                canRequest = true;
                // Also dismisses the dialog opened in onCreate if the reply arrives before the
                // page finishes loading.
                ProgressDialog.dismissProgress();
                Log.e("qw", response.toString());
                if (response.isSuccess()) {
                    // finish leads to onPause, which removes pollTask so that polling stops.
                    finish();
                    ToastUtil.show("支付失败！");
                    ToastUtil.show("支付成功！");

                }
            }
        }).errorListener(new SimpleErrorListener(false) {
            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                canRequest = true;
            }
        }).build().send(getRequestTag());
    }


    public static boolean isWeChatInstalled(Context context) {
        // Returns true as soon as any installed package is named com.tencent.mm; a null package
        // list gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // model is read before the first poll, since onResume and so pollTask only run after
        // onCreate.
        model = (PrepareInfoQWWapModel) getIntent().getSerializableExtra("model");
        setContentView(R.layout.activity_recharge_qwwap);
        TitleBar mTitleRoot = (TitleBar) findViewById(R.id.actionBar);
        mTitleRoot.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WebView web = (WebView) findViewById(R.id.webview_qw);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);

        web.getSettings().setJavaScriptEnabled(true);
        // The dialog stays up until onPageFinished or a poll reply dismisses it.
        ProgressDialog.showProgress(this);
        web.loadUrl(model.getFinalUrl());

        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressDialog.dismissProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("qw", "url:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after starting WeChat keeps the WebView from loading the weixin
                // link itself. Without WeChat, a toast is shown and returning false lets the
                // WebView handle the link.
                if (url.startsWith("weixin://wap/pay?")) {
                    if (isWeChatInstalled(RechargeQWWapActivity.this)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        Toast.makeText(RechargeQWWapActivity.this, "请先安装微信应用！", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
                // Other URLs load in the WebView, because the default client returns false.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is hidden; onResume posts pollTask again.
        if (polling) {
            handler.removeCallbacks(pollTask);
            polling = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        polling = true;
        // Each resume schedules the first query one second later.
        handler.postDelayed(pollTask, 1000);
    }

}
