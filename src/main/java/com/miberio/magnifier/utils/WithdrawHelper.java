/*
 * Runs the checks before a withdrawal as a chain of network requests: phone binding, then
 * real-name status, then bank card. Each step starts only from the success callback of the step
 * before it. A progress dialog opens at the start, and finishChecks closes it on every ending
 * path: a failed request, a step that is not done, or the final result. A status of 0 sends the
 * user to the matching page. Any other status moves on, and the last step opens the withdraw page.
 */
package com.miberio.magnifier.utils;

import android.app.Activity;
import android.content.Intent;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.presenter.BankCardChecker;
import com.talrivex.magnifier.presenter.RealNameChecker;
import com.talrivex.magnifier.presenter.TelephoneChecker;
import com.talrivex.magnifier.request.RequestBuilder2;

/**
 * 提现入口：依次检查手机号、实名、银行卡，都已完成时打开提现页；
 * 哪一项未完成就转到对应的绑定手机、实名认证或银行卡页。
 */
public class WithdrawHelper {

    /**
     * The activity that started the chain; the progress dialog and every page opened here use it.
     */
    private Activity activity;

    public WithdrawHelper(Activity activity) {
        this.activity = activity;
    }

    public void startWithdraw() {
        ProgressDialog.showProgress(activity);
        new TelephoneChecker().check(new RequestListener<Response<CheckTelephone>>() {
            @Override
            public void onRequestStart(Request<Response<CheckTelephone>> request) {
            }

            @Override
            public void onRequestSuccess(Response<CheckTelephone> response) {
                // A status of 0 stops the chain, closes the dialog and opens the register page.
                // Any other value goes on to the real-name check.
                if (response.getData().getStatus() != 0) {
                    checkRealName();
                } else {
                    finishChecks();
                    RegisterActivity.startRegister(activity);
                }
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                // A failed request only ends the chain: the dialog closes, no message is shown and
                // no page opens.
                finishChecks();
            }
        });
    }

    private void checkRealName() {
        new RealNameChecker().check(new RequestListener<Response<CheckUsername>>() {
            @Override
            public void onRequestStart(Request<Response<CheckUsername>> request) {
            }

            @Override
            public void onRequestSuccess(Response<CheckUsername> response) {
                if (response.getData().getStatus() != 0) {
                    checkBankCard();
                } else {
                    finishChecks();
                    Intent intent = new Intent(activity, VerifyRealnameActivity.class);
                    // This branch runs only when the status is 0, so the extra is always the
                    // string "0", sent with a user-action value of 0.
                    intent.putExtra("status", String.valueOf(response.getData().getStatus()));
                    intent.putExtra("EXTRA_USER_ACTION", 0);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                finishChecks();
            }
        });
    }

    private void checkBankCard() {
        new BankCardChecker().check(new RequestListener<Response<CheckBankCard>>() {
            @Override
            public void onRequestStart(Request<Response<CheckBankCard>> request) {
            }

            @Override
            public void onRequestSuccess(Response<CheckBankCard> response) {
                // The bank card step is the last one, so finishChecks runs on both outcomes before
                // either page opens.
                finishChecks();
                if (response.getData().getStatus() != 0) {
                    WithdrawActivity.start(activity);
                } else {
                    Intent intent = new Intent(activity, BankCardManagerActivity.class);
                    // As in the real-name branch, the status here is always 0 and goes as the
                    // string "0", with a user-action value of 0.
                    intent.putExtra("EXTRA_BANK_STATU", String.valueOf(response.getData().getStatus()));
                    intent.putExtra("EXTRA_USER_ACTION", 0);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                finishChecks();
            }
        });
    }

    private void finishChecks() {
        // Closes the dialog opened in startWithdraw and calls RequestBuilder2.reset().
        ProgressDialog.dismissProgress();
        RequestBuilder2.reset();
    }
}
