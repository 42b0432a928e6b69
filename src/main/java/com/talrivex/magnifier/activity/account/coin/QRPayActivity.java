/*
 * Shows the payment address from the qrurl extra as text and as a QR code bitmap made with
 * QRCodeUtil. An empty or missing address toasts a failure and closes the screen before any view
 * is filled.
 */
package com.talrivex.magnifier.activity.account.coin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.miberio.magnifier.utils.QRCodeUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;

/**
 * 扫码支付：把 extra "qrurl" 里的支付地址画成二维码，用户用另一台手机扫码支付。
 */
public class QRPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_activity_qr_pay);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle("扫码支付");
        String url = getIntent().getStringExtra("qrurl");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show("支付失败！");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.qr_url)).setText(url);
        try {
            Bitmap code = QRCodeUtil.createQRCode(url, null, BarcodeFormat.QR_CODE);
            ((ImageView) findViewById(R.id.qr_image)).setImageBitmap(code);
        } catch (WriterException e) {
            ToastUtil.show("二维码生成失败");
        }
    }
}
