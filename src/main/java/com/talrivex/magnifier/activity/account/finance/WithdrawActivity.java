/*
 * Withdrawal screen: shows the user's bank card and withdrawable amount, takes an amount and
 * submits it after a chain of checks. The card and the finance data come from UserSession when
 * cached and are fetched otherwise. A confirm click rounds the amount to two places and calls
 * checkIdentity. For status 1 it continues to checkTodayWithdrawCount, which calls submitWithdraw
 * unless today's limit is reached. The count request shows the progress dialog, and it stays up
 * until the withdraw reply or a stopping branch hides it. onRequestSuccess treats its argument as
 * the withdraw reply. It opens the result screen and finishes with RESULT_OK on success, and
 * routes failures into onRequestFailure.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.profile.AuthIdentityActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.model.newmodel.finance.WithDrawResult;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.BankCardChecker;
import com.talrivex.magnifier.presenter.IdentityPhotoChecker;
import com.talrivex.magnifier.presenter.CountFetcher;
import com.talrivex.magnifier.presenter.FinancesQuerier;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.request.ResponseError;
import com.miberio.magnifier.dto.DFinancy;
import com.miberio.magnifier.network.HttpClient;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.view.DecimalInputFilter;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity {

    /**
     * Passed to startActivityForResult by start; the caller can match it against RESULT_OK, which
     * finishWithResult sets after a successful withdrawal.
     */
    public static final int REQUEST_CODE_WITHDRAW = 1317;

    private static final int LAYOUT_ID = R.layout.activity_take_cash;

    private EditText amountInput;
    private ImageView bankLogo;
    private TextView bankName;
    private TextView bankCardNumber;
    private TextView allowAmountView;
    private Button confirmButton;

    /**
     * 交易数据
     */
    private DFinancy.DataBean financyData;

    /**
     * Fetches the finance data on an io thread and delivers it on the main thread. onNext only
     * stores the data, and onCompleted hides the progress and shows it, so the label waits until
     * the stream ends. On error the progress is hidden and the label is left as it was. The
     * fetched data is kept in this field only.
     */
    private void loadFinancyData() {
        showProgress();

        addSubscription(HttpClient.Builder.create()
                .getFinancy(UserSession.getInstance().getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DFinancy>() {
                    @Override
                    public void onCompleted() {
                        hideProgress();
                        showAllowAmount(financyData);
                    }

                    @Override
                    public void onNext(DFinancy dFinancy) {
                        financyData = dFinancy.getData();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideProgress();
                    }
                })
        );
    }

    /**
     * Only logs the total withdrawal count; it never blocks or submits a withdrawal.
     */
    @Deprecated
    private void checkWithdrawCount(double amount) {
        String url = "/financy/financy/getWithdrawCount";
        CountFetcher fetcher = new CountFetcher(url, UserSession.getInstance().getToken());
        fetcher.fetch(new RequestListener() {
            public void onResponse(Response<Count> countResponse) {
                Count count = countResponse.getData();
                if (count != null) {
                    SimpleLogger.log("提现次数：", count.getCount());
                }
            }

            @Override
            public void onRequestStart(Request request) {

            }

            @Override
            public void onRequestSuccess(Object response) {
                onResponse((Response<Count>) response);
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                hideProgress();
                new SimpleErrorListener(true).onErrorResponse(error);
            }
        });

    }

    /**
     * Maps the identity status to a message: -1 not yet verified, 0 pending, 2 failed, and any
     * other value also pending. Status 1 never reaches here because checkIdentity continues the
     * withdrawal for it. The dialog's button opens AuthIdentityActivity.
     */
    private void showAuthStatusDialog(int status) {
        String statusText;
        switch (status) {
            case -1:
                statusText = getString(R.string.identity_auth_not_yet);
                break;
            case 0:
                statusText = getString(R.string.identity_auth_pending);
                break;
            case 2:
                statusText = getString(R.string.identity_auth_fail);
                break;
            default:
                statusText = getString(R.string.identity_auth_pending);
                break;
        }
        new MessageDialog.Builder(this).showMessage(statusText, null, new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthIdentityActivity.launch(WithdrawActivity.this);
            }
        });
    }

    /**
     * Takes an Activity rather than a Context because startActivityForResult needs one to return
     * RESULT_OK.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE_WITHDRAW);
    }

    /**
     * 提现成功
     */
    private void onWithdrawSuccess(WithDrawResult result) {
        // A null result does nothing, so the screen stays open with the progress already hidden.
        // Otherwise the finances are queried again with a null argument, the result screen opens,
        // and this screen finishes with RESULT_OK.
        if (result != null) {
            new FinancesQuerier().query(null);
            WithdrawResultActivity.start(this, result);
            finishWithResult();
        }
    }

    /**
     * Expects non-null data; the withdrawable amount from getCurDrawAmt is formatted by
     * FinancialUtil and placed in the withdraw_allow_amount text.
     */
    private void showAllowAmount(DFinancy.DataBean financyData) {
        String amount = getString(R.string.withdraw_allow_amount, FinancialUtil.formatAmount
                (financyData.getCurDrawAmt()));
        allowAmountView.setText(amount);
    }

    /**
     * Second step of the chain, reached only after identity status 1. A reply without data ends
     * the chain without submitting. The daily limit rule itself lives in
     * Count.touchTodayWithDrawLimit.
     */
    private void checkTodayWithdrawCount(final BigDecimal amount) {
        String url = "/financy/financy/getTodayWithdrawCount";
        CountFetcher fetcher = new CountFetcher(url, UserSession.getInstance().getToken());
        fetcher.fetch(new RequestListener() {
            public void onResponse(Response<Count> countResponse) {
                Count count = countResponse.getData();
                if (count != null) {
                    SimpleLogger.log("今日提现次数：", count.getCount());
                    if (count.touchTodayWithDrawLimit()) {
                        hideProgress();
                        showTodayLimitReached();
                    } else {
                        // The progress dialog is left showing, because submitWithdraw continues
                        // under it and the withdraw reply hides it.
                        submitWithdraw(amount);
                    }
                }
            }

            @Override
            public void onRequestStart(Request request) {
                showProgress();
            }

            @Override
            public void onRequestSuccess(Object response) {
                onResponse((Response<Count>) response);
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                hideProgress();
                new SimpleErrorListener(true).onErrorResponse(error);
            }
        });
    }

    /**
     * Called only when no card check is cached. The reply's content is not read; showBankCard
     * takes the card from UserSession, so the session must hold it by the time this reply arrives.
     */
    private void checkBankCard() {
        new BankCardChecker().check(new RequestListener() {
            @Override
            public void onRequestStart(Request request) {
                showProgress();
            }

            @Override
            public void onRequestSuccess(Object response) {
                onResponse((Response<CheckBankCard>) response);
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                hideProgress();
            }

            public void onResponse(Response<CheckBankCard> checkBankCardResponse) {
                hideProgress();
                showBankCard();
            }
        });
    }

    /**
     * Older path: a present trader count submits directly and skips identity and daily-limit
     * checks, otherwise it falls through to checkIdentity. A ResponseError shows the server
     * message in a dialog, and other errors go to SimpleErrorListener.
     */
    @Deprecated
    private void checkTraderStatus(final BigDecimal amount) {
        String url = "/financy/financy/isTraderOrNot";
        CountFetcher fetcher = new CountFetcher(url, UserSession.getInstance().getToken());
        fetcher.fetch(new RequestListener() {
            public void onResponse(Response<Count> countResponse) {
                ProgressDialog.dismissProgress();
                Count count = countResponse.getData();
                if (count != null) {
                    SimpleLogger.log("交易次数：", count.getCount());
                    if (count.isPresent()) {
                        submitWithdraw(amount);
                    } else {
                        checkIdentity(amount);
                    }
                }
            }

            @Override
            public void onRequestStart(Request request) {
            }

            @Override
            public void onRequestSuccess(Object response) {
                onResponse((Response<Count>) response);
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                hideProgress();
                if (error instanceof ResponseError) {
                    new MessageDialog.Builder(WithdrawActivity.this).showMessage(error.getMessage());
                    return;
                }
                new SimpleErrorListener(true).onErrorResponse(error);
            }
        });
    }

    /**
     * The logo is set only for a non-empty bank name. The number shows only its last four
     * characters, for example "6222001234" becomes "（尾号1234）", so it needs at least four
     * characters.
     */
    private void showBankCard() {
        CheckBankCard card = UserSession.getInstance().getBankCardCheck();

        if (!TextUtils.isEmpty(card.getBankName())) {
            bankLogo.setImageResource(Util.getBankLogoRes(card.getBankName()));
        }
        bankName.setText(card.getBankName());
        bankCardNumber.setText("（尾号" + card.getBankNum().substring(card.getBankNum().length() - 4) +
                "）");

    }

    /**
     * First step after a confirm click. It shows no progress of its own, so the dialog first
     * appears when checkTodayWithdrawCount starts its request. A reply without data ends the chain
     * silently.
     */
    private void checkIdentity(final BigDecimal amount) {
        String token = UserSession.getInstance().getToken();
        new IdentityPhotoChecker(token).check(new RequestListener() {
            @Override
            public void onRequestStart(Request request) {

            }

            @Override
            public void onRequestSuccess(Object response) {
                onResponse((Response<AuthIdentityInfo>) response);
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                hideProgress();
                new SimpleErrorListener(true).onErrorResponse(error);
            }

            public void onResponse(Response<AuthIdentityInfo> response) {
                AuthIdentityInfo info = response.getData();
                if (info != null) {
                    if (1 == info.getStatus()) {
                        checkTodayWithdrawCount(amount);
                    } else {
                        hideProgress();
                        showAuthStatusDialog(info.getStatus());
                    }
                }
            }
        });
    }

    private void showTodayLimitReached() {
        // 提现次数已用光
        new MessageDialog.Builder(WithdrawActivity.this).showMessage("今天提现已经到达上限");
    }

    /**
     * 提交提现请求
     */
    private void submitWithdraw(BigDecimal amount) {
        // The amount goes to the server as the two-decimal BigDecimal under "inoutAmt". this is
        // cast to Volley's Listener and ErrorListener, which holds only if BaseActivity implements
        // them, otherwise the cast throws.
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("inoutAmt", amount);
        Request request =
                RequestBuilder2.create(ApiConfig.getHost() + ApiConfig.ApiURL.WITHDRAW)
                        .method(Request.Method.POST)
                        .type(new TypeToken<Response<WithDrawResult>>() {
                        }.getType())
                        .listener((com.android.volley.Response.Listener) this)
                        .errorListener((com.android.volley.Response.ErrorListener) this)
                        .params(params)
                        .build();
        addRequest(request);
    }

    private void showProgress() {
        ProgressDialog.showProgress(this);
    }

    private void hideProgress() {
        ProgressDialog.dismissProgress();
    }

    /**
     * Has the View parameter that an XML onClick handler needs; initViews also calls it from the
     * phone view's click listener.
     */
    public void dialCustomerServiceTel(View view) {
        MySelfUtil.dialCustomerService(this);
    }


    // ***************
    // Activity life cycle callback
    // ***************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_take_cash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 判断缓存的额度是否有变化，有变化则刷新显示
        DFinancy.DataBean newData = UserSession.getInstance().getFinanceData();
        if (financyData != null && newData != null) {
            SimpleLogger.log(financyData.getCurDrawAmt() + "", newData.getCurDrawAmt());
            if (!TextUtils.equals(financyData.getCurDrawAmt(), newData.getCurDrawAmt())) {
                financyData = newData;  // 重新缓存额度
                showAllowAmount(financyData);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SimpleLogger.log("Activity", "onSaveInstanceState");
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes everything above
     * it, with "position" 0 passed along.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("position", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
        // Runs before initViews, which uses this cached value to decide between showing the amount
        // at once and calling loadFinancyData.
        financyData = UserSession.getInstance().getFinanceData();
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
    }

    @Override
    public void onRequestSuccess(Object response) {
        // The count, identity and card checks use their own listeners, so only the withdraw
        // request reaches this callback.
        onWithdrawResponse((Response<WithDrawResult>) response);
    }

    /**
     * EmptyDataError only hides progress. A ResponseError with code 43513 shows its message with a
     * "马上交易" button that closes this screen and returns to main. Any other ResponseError shows its
     * message in a dialog, and every other error goes to SimpleErrorListener.
     */
    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        hideProgress();
        if (error instanceof EmptyDataError) {

        } else if (error instanceof ResponseError) {
            Response response = ((ResponseError) error).getResponse();
            if (response != null && response.getCode() == 43513) {
                new MessageDialog.Builder(this).showMessage(response.getMsg(), "马上交易", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finished before goToMain so that this screen is gone when MainActivity
                        // comes forward.
                        finish();
                        goToMain();
                    }
                });
            } else {
                new MessageDialog.Builder(this).showMessage(error.getMessage());
            }
        } else {
            new SimpleErrorListener(true).onErrorResponse(error);
        }
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        findViewById(R.id.customer_service_tel).setVisibility(View.VISIBLE);
        findViewById(R.id.customer_service_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialCustomerServiceTel(v);
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnButtonsClickListener(new TitleBar.ButtonsClickListener() {
            @Override
            public void onButtonClick(View button) {
                startActivity(new Intent(WithdrawActivity.this, WithdrawRecordActivity.class));
            }
        });

        // 银行卡信息，没有缓存的话，需要去查询
        bankLogo = (ImageView) findViewById(R.id.bank_logo);
        bankName = (TextView) findViewById(R.id.bank_name);
        bankCardNumber = (TextView) findViewById(R.id.bank_card_number);

        // A cached card check is shown at once; without one, checkBankCard fetches it and shows it
        // on reply.
        if (UserSession.getInstance().getBankCardCheck() != null) {
            showBankCard();
        } else {
            checkBankCard();
        }

        allowAmountView = (TextView) findViewById(R.id.allow_withdraw_amount);

        if (financyData != null) {
            showAllowAmount(financyData);
        } else {
            loadFinancyData();
        }

        amountInput = (EditText) findViewById(R.id.withdraw_amount);
        // DecimalInputFilter gets 2 as its argument, and the click handler still rounds to two
        // places.
        amountInput.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tip row is visible only while the amount field is empty.
                findViewById(R.id.ll_tip).setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
                // The watcher is attached before confirmButton is assigned, so a text change in
                // between must not touch it.
                if (confirmButton != null) {
                    confirmButton.setEnabled(s.length() > 0 ? true : false);
                }
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // HALF_EVEN rounding: "12.345" becomes 12.34 and "12.355" becomes 12.36. An
                    // empty field or "." throws NumberFormatException and shows a toast. No lower
                    // bound is checked here.
                    BigDecimal amount = new BigDecimal(amountInput.getText().toString())
                            .setScale(2, RoundingMode.HALF_EVEN);
                    checkIdentity(amount);
                } catch (NumberFormatException e) {
                    ToastUtil.show("数值异常");
                }

            }
        });
    }

    /**
     * A null reply becomes an EmptyDataError and an unsuccessful one a ResponseError wrapping the
     * reply. Both go through onRequestFailure, so the server message and the 43513 case are
     * handled in one place.
     */
    public void onWithdrawResponse(Response<WithDrawResult> response) {
        super.onRequestSuccess(response);
        hideProgress();
        if (response != null) {
            if (response.isSuccess()) {
                onWithdrawSuccess(response.getData());
            } else {
                onRequestFailure(new ResponseError(response));
            }
        } else {
            onRequestFailure(new EmptyDataError(response));
        }

    }

    /**
     * RESULT_OK tells the caller of start that a withdrawal went through before the screen closes.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
