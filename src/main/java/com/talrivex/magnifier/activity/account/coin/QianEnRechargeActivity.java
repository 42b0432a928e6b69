/*
 * Reuses the whole FlashRechargeActivity flow and changes only the pay-order path; start stores
 * the pay type config under the inherited extra key.
 */
package com.talrivex.magnifier.activity.account.coin;

import android.app.Activity;
import android.content.Intent;

/**
 * 钱恩充值：与闪付充值同一流程（FlashRechargeActivity），只是下单地址不同。
 */
public class QianEnRechargeActivity extends FlashRechargeActivity {
    public static void start(Activity activity, String typeStr) {
        Intent intent = new Intent(activity, QianEnRechargeActivity.class);
        intent.putExtra(TYPE_EXTRA_KEY, typeStr);
        activity.startActivity(intent);
    }

    @Override
    protected String payOrderPath() {
        return "/trade/qianEnPay/payOrder";
    }
}
