/*
 * Lets the user declare a transfer into their account, either by bank remittance or by a second
 * mode, picked by the string resource id passed to start. onCreate reads that id from the intent,
 * builds the views, and posts requestAccounts only when UserSession holds no cached
 * TransferAccounts; that reply lands in onRequestSuccess, which caches the accounts and fills the
 * account field. afterTextChanged enables the next button only while both fields hold text. A
 * click rejects amounts under 50 and otherwise sends startTransfer, whose own listener opens the
 * matching intro screen. A progress dialog spans each request.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bvin.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.TransferAccounts;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class TransferActivity extends BaseActivity implements TextWatcher {

    /**
     * String resource id with two uses: the title-bar text and the mode switch.
     * R.string.transfer_remit means bank transfer and any other value, including the default 0
     * when the extra is missing, means the second mode.
     */
    private int title;

    private EditText accountInput;
    private TextView accountLabel;
    private EditText amountInput;
    private Button nextButton;

    private TextView tipView;

    private TextView tipsView;

    /**
     * title must be a string resource id, because initViews passes it to setTitle and compares it
     * with R.string.transfer_remit.
     */
    public static void start(Context context, int title) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_transfer);

        // Requested only when nothing is cached; otherwise initViews has already filled the
        // account field from the cache.
        if (UserSession.getInstance().getTransferAccounts() == null)
            requestAccounts();
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        title = intent.getIntExtra("TITLE", 0);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);


        accountLabel = (TextView) findViewById(R.id.tv_transfer_account);
        accountInput = (EditText) findViewById(R.id.et_transfer_account);
        // This watcher runs afterTextChanged, which reads amountInput and nextButton, so both must
        // be assigned before any text is set on this field; the cached values are only set further
        // down, after both assignments.
        accountInput.addTextChangedListener(this);

        amountInput = (EditText) findViewById(R.id.recharge_amount);

        nextButton = (Button) findViewById(R.id.bt_next_step);

        tipView = (TextView) findViewById(R.id.tv_tip);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        TransferAccounts accounts = UserSession.getInstance().getTransferAccounts();
        String accountLabelText;
        if (title == R.string.transfer_remit) {
            accountLabelText = getString(R.string.bank_card_number);
            // The trailing spaces pad the label away from the input beside it.
            accountLabel.setText(accountLabelText + "    ");
            accountInput.setHint(R.string.enter_bank_card_number);
            if (accounts != null) {
                accountInput.setText(accounts.getBankNumber());
                // Puts the cursor after the prefilled card number so typing appends to it.
                accountInput.setSelection(accounts.getBankNumber().length());
            }

            tipView.setText(R.string.tips);
            tipView.setTextColor(getResources().getColor(R.color.brand_primary));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tipView.getLayoutParams();
            params.gravity = Gravity.LEFT;
            tipView.setLayoutParams(params);
            tipsView.setText(R.string.transfer_remit_tips);

        } else {
            accountLabelText = getString(R.string.zfb_account);
            if (accounts != null) {
                accountInput.setText(accounts.getZfbAccount());
            }
        }

        TextView tipTextView = (TextView) findViewById(R.id.tv_tip1);
        // The mode's account label is formatted into transfer_tip1, so the tip names the same kind
        // of account the field asks for.
        tipTextView.setText(getString(R.string.transfer_tip1, accountLabelText));

        amountInput.addTextChangedListener(this);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unparseable amount, such as an empty field or ".", becomes 0 and so falls
                // under the minimum below. "49.99" is rejected and "50" is sent.
                double amount;
                try {
                    amount = Double.parseDouble(amountInput.getText().toString());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount < 50) {
                    new MessageDialog.Builder(TransferActivity.this).showMessage(R.string.recharge_amount_least);
                } else {
                    startTransfer(accountInput.getText().toString(), amount);
                }
            }
        });


    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        ProgressDialog.showProgress(this);
    }

    /**
     * Only requestAccounts passes this activity as its listener, which is why the reply is cast to
     * Response<TransferAccounts>. startTransfer uses listeners of its own, so its replies never
     * come here.
     */
    @Override
    public void onRequestSuccess(Object response) {
        onAccountsLoaded((Response<TransferAccounts>) response);
    }

    /**
     * A null reply, an unsuccessful reply or empty data only dismisses the progress dialog, which
     * leaves the cache empty so that the next launch asks again. The null check on accountInput
     * guards a reply that arrives before the views exist.
     */
    public void onAccountsLoaded(Response<TransferAccounts> response) {
        super.onRequestSuccess(response);
        ProgressDialog.dismissProgress();
        if (response != null && response.isSuccess()) {
            TransferAccounts accounts = response.getData();
            if (accounts != null) {
                UserSession.getInstance().setTransferAccounts(accounts);    // 缓存转账信息
                if (accountInput != null) {
                    // Chooses the account with the same title test that initViews and
                    // startTransfer use, so the field and the request agree on the mode.
                    accountInput.setText(title == R.string.transfer_remit ?
                            accounts.getBankNumber() : accounts.getZfbAccount());
                    accountInput.setSelection(accountInput.getText().length());
                }
            }
        }
    }

    /**
     * The cache stays unset after a failure, so onCreate retries on the next launch.
     */
    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgress();
    }

    /**
     * Asks for the accounts the user last declared; the reply comes back through onRequestSuccess.
     */
    private void requestAccounts() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        addRequest(new GsonRequest<>(Request.Method.POST, ApiConfig.buildUrl("/financy/financy/transferAccounts"),
                params, new TypeToken<Response<TransferAccounts>>() {
        }.getType(), this, this));
    }

    /**
     * Declares the transfer. Its reply is no TransferAccounts, so it has listeners of its own and
     * opens the intro screen of the mode.
     */
    private void startTransfer(String account, double amount) {
        ProgressDialog.showProgress(this);
        new RequestBuilder<Response<Object>>()
                .url(ApiConfig.buildUrl("/financy/financy/transferRecharge"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("type", title == R.string.transfer_remit ? "bank" : "zfb")
                .addParam("account", account)
                .addParam("amount", amount)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .listener(new com.android.volley.Response.Listener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        ProgressDialog.dismissProgress();
                        // On failure the server message is shown as a toast and the screen stays
                        // open for another try. On success the intro screen of the chosen mode
                        // opens and this screen stays on the back stack.
                        if (!response.isSuccess()) {
                            ToastUtil.show(response.getMsg());
                        } else if (title == R.string.transfer_remit) {
                            BankTransferIntroActivity.start(TransferActivity.this);
                        } else {
                            ZfbTransferIntroActivity.start(TransferActivity.this);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ProgressDialog.dismissProgress();
                    }
                })
                .build()
                .send(getRequestTag());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked here; the numeric value and the 50 minimum are checked when
        // the button is clicked.
        nextButton.setEnabled(amountInput.getText().length() > 0 && accountInput.getText().length() > 0);
    }
}
