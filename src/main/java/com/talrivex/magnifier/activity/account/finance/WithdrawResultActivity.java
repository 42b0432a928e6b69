/*
 * Shows the outcome of a submitted withdrawal that start() passes in as a serialized
 * WithDrawResult: the amounts, name and bank, plus a security tip. onCreate reads the extra and
 * then builds the views; the result fields are filled only when the extra is present.
 * fetchIntoTime posts the token and withdrawal id through the base class request queue, with this
 * activity as listener. The overridden request hooks show and hide the progress dialog, and a
 * successful reply opens a dialog whose OK button closes the screen. viewFeeDescription opens a
 * web page with the fee text.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.DoneDateTitles;
import com.talrivex.magnifier.model.newmodel.finance.WithDrawResult;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class WithdrawResultActivity extends BaseActivity {

    private static final int layoutId = R.layout.activity_takecash_result;

    private WithDrawResult result;

    private void showSecurityTip() {
        TextView securityView = (TextView) findViewById(R.id.tv_account_security);
        securityView.setVisibility(View.VISIBLE);
        securityView.setText(Html.fromHtml(getString(R.string.account_security)));
    }

    /**
     * The extra key here must match the one parserIntent reads; WithDrawResult is passed as a
     * Serializable.
     */
    public static void start(Context context, WithDrawResult result) {
        Intent intent = new Intent(context, WithdrawResultActivity.class);
        intent.putExtra("WITH_DRAW_RESULT", result);
        context.startActivity(intent);
    }

    /**
     * The dialog can be closed neither by back nor by an outside touch, so its positive button is
     * the only way out, and that button also finishes the activity.
     */
    private void showIntoTimeDialog(String title, String content) {
        View contentView = View.inflate(this, R.layout.dialog_withdraw_into_time, null);
        TextView mainTitleV = (TextView) contentView.findViewById(R.id.title1);
        mainTitleV.setText(title);
        TextView subTitleV = (TextView) contentView.findViewById(R.id.title2);
        subTitleV.setText(content);
        new MessageDialog.Builder(this).setView(contentView).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    /**
     * A failed reply or a null payload only dismisses the progress dialog; no dialog or message
     * follows.
     */
    public void handleIntoTime(Response<DoneDateTitles> response) {
        super.onRequestSuccess(response);
        ProgressDialog.dismissProgress();
        if (response != null && response.isSuccess()) {
            DoneDateTitles doneData = response.getData();
            if (doneData != null) {
                showIntoTimeDialog(doneData.getMainTitle(), doneData.getSubTitle());
            }
        }
    }

    /**
     * Builds a raw map with the token and the withdrawal id as "ioId"; the URL is the host joined
     * to the path rather than going through ApiConfig.buildUrl.
     */
    public void fetchIntoTime(View v) {
        Map params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("ioId", result.getId());
        addRequest(
                RequestBuilder2.create(ApiConfig.getHost() + ApiConfig.ApiURL.WITHDRAW_INTO_TIME)
                        .method(Request.Method.POST).params(params).type(new TypeToken<Response<DoneDateTitles>>() {
                }.getType())
                        .listener(this).errorListener(this).build());
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        ((TitleBar) findViewById(R.id.title_bar)).setBackButtonGone(true);
        // The security tip is shown whether or not a result was passed; the string resource is
        // rendered as HTML.
        showSecurityTip();
        if (result != null) {
            // Each amount is formatted by FinancialUtil.formatAmount and then given the currency
            // unit suffix.
            String withdraw = FinancialUtil.formatAmount(result.getInOutAmt());
            ((TextView) findViewById(R.id.withdraw_amount)).setText(withdraw + "元");

            String receive = FinancialUtil.formatAmount(result.getFactAmt());
            ((TextView) findViewById(R.id.receive_amount)).setText(receive + "元");

            String fee = FinancialUtil.formatAmount(result.getFactTax());
            ((TextView) findViewById(R.id.fee)).setText(fee + "元");

            ((TextView) findViewById(R.id.name)).setText(result.getUserName());
            ((TextView) findViewById(R.id.bank_name)).setText(result.getBank());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parserIntent must come before initViews, because initViews reads result to fill the
        // amount fields.
        parserIntent(getIntent());
        initData();
        initViews(layoutId);
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgress();
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        ProgressDialog.showProgress(this);
    }

    @Override
    public void onRequestSuccess(Object response) {
        // The cast assumes that each successful reply reaching this activity is the into-time
        // response requested by fetchIntoTime.
        handleIntoTime((Response<DoneDateTitles>) response);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        result = (WithDrawResult) intent.getSerializableExtra("WITH_DRAW_RESULT");
    }

    public void viewFeeDescription(View v) {
        // Opens a web view with a title and the fee description, both read from string resources.
        WebViewActivity.openWebLoadData(this, getString(R.string.withdraw_fee_title), getString(R.string.fee_desc));
    }
}
