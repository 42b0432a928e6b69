/*
 * Guides the user through a transfer to a fixed account: one handler copies the account string to
 * the clipboard and shows a toast; the other copies it and then launches the app found by package
 * name, or shows a toast when that app is missing.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;

public class ZfbTransferIntroActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ZfbTransferIntroActivity.class));
    }

    public void copyZfbAccount(View view) {
        Util.copyToClipboard(this, "zfb@payments.example");
        ToastUtil.show("已经复制到剪贴板");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_zfb_transfer_introduction);
    }

    public void openAliPay(View view) {
        // Copied before launching so that the account can be pasted inside the other app.
        Util.copyToClipboard(this, "zfb@payments.example");
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
        // getLaunchIntentForPackage returns null when the package is not installed, and
        // resolveActivity confirms that some activity can handle the intent; failing either check
        // shows the install prompt instead.
        if (launchIntentForPackage != null && launchIntentForPackage.resolveActivity(getPackageManager()) != null) {
            startActivity(launchIntentForPackage);
        } else {
            ToastUtil.show("检测到您未安装支付宝，请先安装支付宝");
        }
    }
}
