/*
 * Shows the signed-in user's telephone number. The number cached in UserSession is used when
 * present; otherwise TelephoneChecker fetches it, with a progress dialog shown when the request
 * starts and dismissed on success or failure. onCreate parses the intent, runs initData and then
 * passes the layout to the base initViews, in that order.
 */
package com.miberio.magnifier.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.presenter.TelephoneChecker;
import com.qht.qht.R;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

public class MobilePhoneActivity extends BaseActivity {
    private TextView phoneNumberView;

    private void requestPhoneNumber() {
        new TelephoneChecker().check(new RequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                // The listener is untyped, so only the cast to Response is checked at runtime; the
                // CheckTelephone type argument is erased, so a mismatched payload would surface
                // only when getTele is read.
                handleTelephoneResponse((Response<CheckTelephone>) response);
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                // On failure the dialog is only dismissed, and the number view keeps whatever text
                // it already had.
                ProgressDialog.dismissProgress();
            }

            @Override
            public void onRequestStart(Request request) {
                ProgressDialog.showProgress(MobilePhoneActivity.this);
            }
        });
    }

    private void handleTelephoneResponse(Response<CheckTelephone> response) {
        ProgressDialog.dismissProgress();
        if (phoneNumberView != null) {
            phoneNumberView.setText(response.getData().getTele());
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MobilePhoneActivity.class));
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        phoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
        // A cached result skips the network request and its progress dialog entirely.
        CheckTelephone checkTelephone = UserSession.getInstance().getTelephoneCheck();
        if (checkTelephone != null) {
            phoneNumberView.setText(checkTelephone.getTele());
        } else {
            requestPhoneNumber();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_mobile_phone);
    }


    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }
}
