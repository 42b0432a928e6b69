/*
 * Hosts a web page in a WebView that exposes the AppJs bridge, and lets the page pick images from
 * the device. Callers start it through openWeb, which packs TITLE and URL extras. onCreate reads
 * the title in parserIntent before initViews builds the page, so the title is known when the title
 * bar is filled. When the page asks for a file, the WebChromeClient stores the WebView's callback
 * in mUploadMessage or mUploadMessageLollipop and opens an image chooser under
 * FILE_CHOOSER_REQUEST_CODE. onActivityResult then hands the picked URIs back through whichever
 * callback is set and clears it.
 */
package com.talrivex.magnifier.activity.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.webviewjs.AppJs;
import com.miberio.magnifier.widget.TitleBar;

public class AiKefuWebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";
    /**
     * Sentinel request code: openWeb uses plain startActivity, with no result expected, when it
     * receives this value.
     */
    private static final Integer REQUEST_CODE_ILLEGAL = -10001;
    private WebView mWebView;
    private TitleBar mTitleBar;
    private String mTitle;
    private ProgressBar mProgressBar;
    /**
     * Single-URI callback stored by the openFileChooser overloads; it is answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-URI callback stored by onShowFileChooser; it is answered and cleared in
     * onFileChooserResult.
     */
    private ValueCallback<Uri[]> mUploadMessageLollipop;

    /**
     * Request code for the image chooser; onActivityResult ignores results that carry any other
     * code.
     */
    private int FILE_CHOOSER_REQUEST_CODE = 1620;

    private void initListener() {

        mTitleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                // The toolbar back button and the system back key (onBackPressed) apply the same
                // rule. A title equal to the task center string gives result 90007; any other
                // title gives RESULT_CANCELED.
                if (mTitleBar.getTitleText().equals(getString(R.string.task_center_title))) {
                    setResult(90007);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Returns without acting when the code is not the chooser's or no multi-URI callback is
        // waiting.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mUploadMessageLollipop == null) {
            return;
        }

        // Stays null on cancel or when no data is returned; the WebView receives null as the
        // answer.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // Multiple selection arrives as ClipData, which yields one URI per item.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When both are present the single data URI replaces the clip list, so three clip
            // items plus a data string give a one-element array.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The stored callback is answered once and then dropped, so a later chooser result cannot
        // reach it again.
        mUploadMessageLollipop.onReceiveValue(results);
        mUploadMessageLollipop = null;
    }

    private static void openWeb(Context context, int requestCode, String title, String url, String data) {
        Log.e(TAG, "openWeb:" + url);
        Intent intent = new Intent(context, AiKefuWebViewActivity.class);
        intent.putExtra("TITLE", title);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("URL", url);
        } else if (!TextUtils.isEmpty(data)) {
            intent.putExtra("DATA", data);
        }
        // Uses startActivityForResult only when the context is an Activity and the code is not the
        // sentinel. An Application context, or the sentinel, leads to startActivity.
        if (context instanceof Activity && requestCode != REQUEST_CODE_ILLEGAL.intValue()) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openWeb(Context context, String title, String url) {
        Log.e(TAG, "openWeb:" + url);
        // Passes the sentinel, so pages opened this way never report a result to the caller.
        openWeb(context, REQUEST_CODE_ILLEGAL.intValue(), title, url, null);
    }

    private void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The chooser returns under FILE_CHOOSER_REQUEST_CODE, which lets onActivityResult route
        // the result to the stored callback.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE);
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
        // JavaScript must be on for the page to call the AppJs object registered below.
        mWebView.getSettings().setJavaScriptEnabled(true);

        //添加js交互接口
        mWebView.addJavascriptInterface(new AppJs(this), "AppJs");
        mWebView.setWebChromeClient(new WebChromeClient() {
            // These three overloads carry no @Override. Each one stores a single-URI callback and
            // opens the same image-only chooser, ignoring acceptType and capture.
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                mUploadMessage = uploadFile;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits this activity to calling filePathCallback later, which
                // onFileChooserResult does after the chooser returns.
                mUploadMessageLollipop = filePathCallback;
                openImageChooser();
                return true;
            }
        });
        // Only the URL extra is loaded here; without one the WebView stays empty.
        if (getIntent().hasExtra("URL")) {
            mWebView.loadUrl(getIntent().getStringExtra("URL"));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // Returns early when no callback is waiting, for example after it was already
            // answered.
            if (mUploadMessage == null && mUploadMessageLollipop == null) {
                return;
            }
            // Single-URI result for the older callback: null on cancel or missing data, otherwise
            // the intent's data URI.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The multi-URI callback takes priority. If both callbacks are set, mUploadMessage is
            // left unanswered.
            if (mUploadMessageLollipop != null) {
                onFileChooserResult(requestCode, resultCode, intent);
            } else if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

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
        // The title must be parsed before initViews, because initViews reads mTitle.
        parserIntent(getIntent());
        initViews(R.layout.activity_ai_kefu);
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
