/*
 * Shows one withdrawal's details and lets the user cancel it while it is still pending. onCreate
 * binds the status text and cancel button, reads the withdrawal id from the launching intent, then
 * requests the detail; with no id, neither the detail nor the cancel request is sent. A successful
 * detail reply fills the labelled rows and shows the cancel button only for status 0. A click
 * disables the button until the cancel request answers. On success, a finance query is started,
 * the button is hidden and the status text is replaced locally. Both requests send the session
 * token plus the id as "ioId" under the activity's request tag.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.WithdrawalsDetailModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.FinancesQuerier;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.view.WithdrawalsDetailItem;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

public class WithdrawDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final int layoutId = R.layout.activity_withdrawals_detail;
    /**
     * Stays null unless the intent carries an "id" extra; requestDetail and cancelWithdraw both
     * check it with TextUtils.isEmpty and do nothing when it is null or empty.
     */
    private String withdrawId = null;
    private TextView withdrawButton;
    private TextView statusView;

    /**
     * Must run before showDetail or either cancel callback, because those write to statusView and
     * withdrawButton without null checks.
     */
    private void bindViews() {
        statusView = (TextView) findViewById(R.id.tv_withdrawals_result_status);
        withdrawButton = (TextView) findViewById(R.id.tv_withdraw);
        withdrawButton.setOnClickListener(this);
    }

    /**
     * The detail rows are looked up on each call rather than kept in fields; only statusView and
     * withdrawButton are held, because the cancel path also needs them.
     */
    private void showDetail(WithdrawalsDetailModel detail) {
        WithdrawalsDetailItem payId = (WithdrawalsDetailItem) findViewById(R.id.detail_pay_id);
        WithdrawalsDetailItem bankInfo = (WithdrawalsDetailItem) findViewById(R.id.detail_bank_info);
        WithdrawalsDetailItem createDate = (WithdrawalsDetailItem) findViewById(R.id.detail_create_date);
        WithdrawalsDetailItem doneDate = (WithdrawalsDetailItem) findViewById(R.id.detail_done_date);
        WithdrawalsDetailItem factInAmt = (WithdrawalsDetailItem) findViewById(R.id.detail_fact_in_amt);
        WithdrawalsDetailItem factTax = (WithdrawalsDetailItem) findViewById(R.id.detail_fact_tax);
        WithdrawalsDetailItem remark = (WithdrawalsDetailItem) findViewById(R.id.detail_remark);
        TextView withdrawalsAmount = (TextView) findViewById(R.id.tv_withdrawals_money);


        // Every amount goes through FinancialUtil.formatAmount; the headline amount gets no unit
        // suffix, while the actual-amount and tax rows have the currency unit appended.
        withdrawalsAmount.setText(FinancialUtil.formatAmount(detail.getInOutAmt()));
        payId.setContentText(detail.getPayId());
        bankInfo.setContentText(detail.getBankInfo());
        createDate.setContentText(detail.getCreateDate());
        doneDate.setContentText(detail.getDoneDate());
        factInAmt.setContentText(FinancialUtil.formatAmount(detail.getFactInAmt()) + "元");
        factTax.setContentText(FinancialUtil.formatAmount(detail.getFactTax()) + "元");
        remark.setContentText(detail.getRemark());
        statusView.setText(detail.getResultStatus());
        // Status 0 is the only value that leaves the cancel button visible; any other status hides
        // it, so cancelling is offered only for that state.
        if (detail.getStatus() == 0) {
            withdrawButton.setVisibility(View.VISIBLE);
        } else {
            withdrawButton.setVisibility(View.GONE);
        }
    }

    private void requestDetail() {
        if (!TextUtils.isEmpty(withdrawId)) {
            // The progress dialog is shown before sending and is dismissed in both the response
            // listener and the error listener, so it closes on every outcome.
            ProgressDialog.showProgress(this);
            new RequestBuilder<WithdrawalsDetailModel>()
                    .url(ApiConfig.buildUrl(ApiConfig.ApiURL.WITHDRAW_DETAIL))
                    .addParam("token", UserSession.getInstance().getToken())
                    .addParam("ioId", withdrawId)
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<WithdrawalsDetailModel>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<WithdrawalsDetailModel>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<WithdrawalsDetailModel> response) {
                            ProgressDialog.dismissProgress();
                            // A reply that succeeds but carries null data takes the else branch
                            // and toasts the server message instead of filling the views.
                            if (response.isSuccess() && response.getData() != null) {
                                showDetail(response.getData());
                            } else {
                                ToastUtil.show(response.getMsg());
                            }
                        }
                    }).errorListener(new SimpleErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Base error handling runs first, then the dialog is closed; the views keep
                    // their layout defaults because showDetail is never called.
                    super.onErrorResponse(error);
                    ProgressDialog.dismissProgress();
                }
            }).build().send(getRequestTag());
        }
    }

    private void readIntentId() {
        if (getIntent().hasExtra("id")) {
            withdrawId = getIntent().getStringExtra("id");
        }
    }

    private void cancelWithdraw() {
        if (!TextUtils.isEmpty(withdrawId)) {
            ProgressDialog.showProgress(this);
            new RequestBuilder<Object>()
                    .url(ApiConfig.buildUrl(ApiConfig.ApiURL.WITHDRAW_CANCEL))
                    .addParam("token", UserSession.getInstance().getToken())
                    .addParam("ioId", withdrawId)
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                            ProgressDialog.dismissProgress();
                            // The button is re-enabled on both outcomes, undoing the disable in
                            // onClick; on success it is hidden right after anyway.
                            withdrawButton.setEnabled(true);
                            if (response.isSuccess()) {
                                // After a successful cancel, a new FinancesQuerier query is
                                // started with a null argument before the local views are updated.
                                new FinancesQuerier().query(null);
                                withdrawButton.setVisibility(View.GONE);
                                statusView.setText("已撤回");
                            } else {
                                // Any non-success reply shows this fixed message rather than
                                // response.getMsg(), unlike the detail request.
                                ToastUtil.show("已审核，不能撤销");
                            }
                        }
                    }).errorListener(new SimpleErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    ProgressDialog.dismissProgress();
                    withdrawButton.setEnabled(true);
                }
            }).build().send(getRequestTag());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_withdraw:
                // Disabled before the request so that repeated taps cannot send several cancels
                // while one is pending; both cancel listeners turn it back on.
                withdrawButton.setEnabled(false);
                cancelWithdraw();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must exist before bindViews looks up views, and
        // readIntentId must set withdrawId before requestDetail checks it.
        setContentView(layoutId);
        bindViews();
        readIntentId();
        requestDetail();

    }
}
