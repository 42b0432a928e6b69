/*
 * Shows the bank-transfer instructions, with actions that copy the company bank account number to
 * the clipboard and call customer service, and a title-bar button that opens the transfer tips in
 * a dialog.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.MessageDialog;

/**
 * 银行转账说明界面
 */
public class BankTransferIntroActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BankTransferIntroActivity.class));
    }

    /**
     * The (View) parameter matches the form Android uses for handlers named in a layout's onClick
     * attribute. The copied text is the company_bank_number string resource.
     */
    public void copyBankCardNumber(View view) {
        Util.copyToClipboard(this, getString(R.string.company_bank_number));
        ToastUtil.show("已经复制到剪贴板");
    }

    public void dialCustomerServiceTel(View view) {
        MySelfUtil.dialCustomerService(this);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnButtonsClickListener(new TitleBar.ButtonsClickListener() {
            @Override
            public void onButtonClick(View view) {
                // The tips are aligned left and centred vertically, which suits text that runs
                // over several lines.
                new MessageDialog.Builder(BankTransferIntroActivity.this).showMessage(R.string.transfer_remit_tips, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_bank_transfer_introduction);
    }
}
