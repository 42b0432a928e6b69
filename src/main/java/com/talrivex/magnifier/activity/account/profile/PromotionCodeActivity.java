/*
 * Shows the user's promotion link as a QR code: loadPromotionCode requests the promote info with
 * the session token, and on success QRCodeUtil renders the returned URL with the launcher icon
 * into qrBitmap for the image view. On failure the image becomes a refresh icon, and tapping it
 * reloads only while no bitmap exists. onDestroy recycles the bitmap.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.PromoteInfoModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.QRCodeUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

public class PromotionCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final int layoutId = R.layout.layout_qrcode;
    private ImageView qrCodeView;
    private Resources resources;
    /**
     * Null until a code has been rendered; onClick uses this to decide whether a tap reloads.
     */
    private Bitmap qrBitmap = null;
    private TextView hintView;

    private void loadPromotionCode() {
        ProgressDialog.showProgress(this);
        // The Gson TypeToken supplies the generic Response<PromoteInfoModel> type for parsing; the
        // listener still receives a plain Object, hence the cast below.
        new RequestBuilder<>()
                .url(ApiConfig.buildUrl("/promotion/get-promote-info"))
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel>>() {
                }.getType())
                .listener(new Response.Listener() {
                    @Override
                    public void onResponse(Object object) {
                        com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel> response =
                                (com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel>) object;
                        ProgressDialog.dismissProgress();
                        qrCodeView.setEnabled(true);
                        if (response.isSuccess()) {
                            try {
                                // If encoding throws WriterException only the stack trace is
                                // printed and qrBitmap keeps its previous value, so a later tap
                                // can still retry.
                                qrBitmap = QRCodeUtil.createQRCode(response.getData().getUrl(), BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher), BarcodeFormat.QR_CODE);
                                if (qrBitmap != null) {
                                    qrCodeView.setImageBitmap(qrBitmap);
                                    hintView.setText(R.string.promotion_code_hint);
                                }
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The refresh image and hint invite a tap, which onClick answers with
                            // a new request because qrBitmap is still null.
                            qrCodeView.setImageResource(R.drawable.refresh);
                            hintView.setText(R.string.click_refresh);
                            ToastUtil.show(response.getMsg());
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Keeps SimpleErrorListener's own handling, then shows the same refresh state as a
                // failed reply.
                super.onErrorResponse(error);
                qrCodeView.setImageResource(R.drawable.refresh);
                hintView.setText(R.string.click_refresh);
            }
        }).build().send(getRequestTag());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_qrcode:
                // Once a code is shown, taps do nothing.
                if (qrBitmap == null) {
                    loadPromotionCode();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
        hintView = (TextView) findViewById(R.id.qr_code_hint);
        // Views and resources are assigned before the first load, since the response callbacks use
        // them.
        resources = getResources();
        qrCodeView.setOnClickListener(this);
        //生成推荐码二维码
        loadPromotionCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recycle frees the pixel memory; the field is cleared so nothing touches the recycled
        // bitmap.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }
}
