/*
 * Shows the user's withdrawable and frozen balances above a paged list of fund-flow records, and
 * guards the withdraw button with a chain of server checks. Balance figures come from finance data
 * cached in UserSession, and when nothing is cached loadFinancyData fetches it through an Rx call.
 * Fund-flow pages are POSTed from a shared params map with the activity as listener, and the
 * pageNo field ties pull-to-refresh, the success handler and the failure handler together.
 * Withdrawing runs telephone, real-name and bank-card checks in that order, and any zero status
 * sends the user to the screen that fixes it.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;
import cn.bvin.lib.module.net.RequestListener;
import cn.bvin.lib.module.net.volley.VolleyRequest;
import cn.bvin.lib.module.net.volley.JsonParseError;
import cn.bvin.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FundsFlowAdapter;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckStatus;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.model.newmodel.finance.FundsFlow;
import com.talrivex.magnifier.presenter.BankCardChecker;
import com.talrivex.magnifier.presenter.RealNameChecker;
import com.talrivex.magnifier.presenter.TelephoneChecker;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.miberio.magnifier.dto.DFinancy;
import com.miberio.magnifier.network.HttpClient;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BalanceActivity extends BaseActivity {
    private TextView allowWithdrawAmountView;
    private TextView freezeAmountView;
    private Button withdrawButton;
    private Button rechargeButton;

    private PullToRefreshListView listView;

    private FundsFlowAdapter adapter;
    private List<FundsFlow> fundsFlows;

    /**
     * Current fund-flow page. Pull-down and resetAndLoad set it to 1, pull-up raises it, and a
     * failed load above page 1 lowers it again, so a failed load-more asks for the same page next
     * time.
     */
    private int pageNo;
    /**
     * One request body reused by every fund-flow load. loadFundsFlows overwrites token and pageNo
     * before each request, while pageSize stays at the 10 set in initData.
     */
    private Map<String, Object> params;
    private final double pageSize = 10;

    /**
     * Check results used only by the prefetch in initData. They stay null until UserSession or a
     * prefetch response fills them, and handleCheckStatus reads all three to tell when the
     * prefetch is done.
     */
    private CheckTelephone telephoneCheck;
    private CheckUsername usernameCheck;
    private CheckBankCard bankCardCheck;

    /**
     * Finance snapshot last read by showBalance. onStart compares it with the session copy to
     * detect a changed balance.
     */
    private DFinancy.DataBean financeData;

    public static void start(Context context) {
        Intent intent = new Intent(context, BalanceActivity.class);
        context.startActivity(intent);
    }

    /**
     * The UPDATE extra is read only in onNewIntent, which reloads the balance and the first
     * fund-flow page when this intent reaches an existing instance.
     */
    public static void startAndRefresh(Context context) {
        Intent intent = new Intent(context, BalanceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("UPDATE", true);
        context.startActivity(intent);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData builds the adapter and params, initViews attaches that adapter
        // and calls showBalance, and only then is page 1 requested.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_balance);
        loadFundsFlows(1);
    }

    private void loadFinancyData() {
        showProgress();
        // The request runs on an io thread and its callbacks run on the main thread, so the
        // handlers below can touch views and the progress dialog.
        addSubscription(HttpClient.Builder.create().getFinancy(UserSession.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DFinancy>() {
                    @Override
                    public void onCompleted() {
                        // onNext has already stored the data in the session. The balance is
                        // redrawn only if that data is non-null, so showBalance never goes
                        // straight back into loadFinancyData from here.
                        if (UserSession.getInstance().getFinanceData() != null) {
                            showBalance();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onNext(DFinancy dFinancy) {
                        UserSession.getInstance().setFinanceData(dFinancy.getData());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On error the progress dialog is hidden and the shown balance is left as
                        // it was.
                        hideProgress();
                    }
                }));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("UPDATE") && intent.getBooleanExtra("UPDATE", false)) {
            loadFinancyData();
            resetAndLoad();
        }
    }

    @Override
    public void initData() {
        super.initData();
        fundsFlows = new ArrayList<>();
        adapter = new FundsFlowAdapter(this, fundsFlows);
        pageNo = 1;
        params = new HashMap<>();
        // The page size sent to the server is 10.
        params.put("token", UserSession.getInstance().getToken());
        params.put("pageNo", pageNo);
        params.put("pageSize", 10);
        // Each check is fetched only when UserSession has no cached result. The result is stored
        // in its field before handleCheckStatus runs, so that method sees it as non-null. Any
        // failed check ends the prefetch through finishCheck.
        telephoneCheck = UserSession.getInstance().getTelephoneCheck();
        if (telephoneCheck == null) {
            new TelephoneChecker().check(new RequestListener() {
                public void onResponse(Response<CheckTelephone> response) {
                    telephoneCheck = response.getData();
                    handleCheckStatus(response.getData());
                }

                @Override
                public void onRequestFailure(VolleyError error) {
                    finishCheck();
                }

                @Override
                public void onRequestStart(Request request) {
                    showProgress();
                }

                @Override
                public void onRequestSuccess(Object o) {
                    // The Volley callback delivers an Object, which is cast to the check's
                    // response type and passed to the local onResponse.
                    onResponse((Response<CheckTelephone>) o);
                }
            });
        }
        usernameCheck = UserSession.getInstance().getUsernameCheck();
        if (usernameCheck == null) {
            new RealNameChecker().check(new RequestListener() {
                public void onResponse(Response<CheckUsername> response) {
                    usernameCheck = response.getData();
                    handleCheckStatus(response.getData());
                }

                @Override
                public void onRequestFailure(VolleyError error) {
                    finishCheck();
                }

                @Override
                public void onRequestStart(Request request) {
                    showProgress();
                }

                @Override
                public void onRequestSuccess(Object o) {
                    onResponse((Response<CheckUsername>) o);
                }
            });
        }
        bankCardCheck = UserSession.getInstance().getBankCardCheck();
        if (bankCardCheck == null) {
            new BankCardChecker().check(new RequestListener() {
                public void onResponse(Response<CheckBankCard> response) {
                    bankCardCheck = response.getData();
                    handleCheckStatus(response.getData());
                }

                @Override
                public void onRequestFailure(VolleyError error) {
                    finishCheck();
                }

                @Override
                public void onRequestStart(Request request) {
                    showProgress();
                }

                @Override
                public void onRequestSuccess(Object o) {
                    onResponse((Response<CheckBankCard>) o);
                }
            });
        }
    }

    // Finishes once the other two checks have also returned
    private void handleCheckStatus(CheckStatus status) {
        if (status instanceof CheckTelephone) {
            if (usernameCheck != null && bankCardCheck != null) {
                finishCheck();
            }
        } else if (status instanceof CheckUsername) {
            if (telephoneCheck != null && bankCardCheck != null) {
                finishCheck();
            }
        } else if (status instanceof CheckBankCard) {
            if (telephoneCheck != null && usernameCheck != null) {
                finishCheck();
            }
        }
    }

    /**
     * Ends a check sequence. The prefetch calls it on success or failure, and the withdraw chain
     * does the same steps inline.
     */
    private void finishCheck() {
        hideProgress();
        RequestBuilder2.reset();
    }

    /**
     * Each figure is written only when the raw value is present, its formatted string is non-empty
     * and the view is bound. With no cached data it fetches instead, and that fetch calls back
     * here only after data has arrived.
     */
    private void showBalance() {
        if (UserSession.getInstance() != null) {
            financeData = UserSession.getInstance().getFinanceData();
            if (financeData != null) {
                if (financeData.getCurDrawAmt() != null) {
                    String drawAmount = FinancialUtil.formatAmount(financeData.getCurDrawAmt());
                    if (!TextUtils.isEmpty(drawAmount) && allowWithdrawAmountView != null) {
                        allowWithdrawAmountView.setText(drawAmount);
                    }
                }
                if (financeData.getCurCashFund() != null) {
                    String cashFund = FinancialUtil.formatAmount(financeData.getCurCashFund());
                    if (!TextUtils.isEmpty(cashFund) && freezeAmountView != null) {
                        freezeAmountView.setText(cashFund);
                    }
                }
            } else {
                loadFinancyData();
            }
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        allowWithdrawAmountView = (TextView) findViewById(R.id.allow_withdraw_amount);
        freezeAmountView = (TextView) findViewById(R.id.freeze_amount);

        withdrawButton = (Button) findViewById(R.id.withdraw);
        rechargeButton = (Button) findViewById(R.id.recharge);
        // Only the withdraw button gets a listener here. recharge below has the public void (View)
        // signature that Android's XML onClick attribute needs.
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChecks();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // BOTH enables pull-down to reload from page 1 and pull-up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes onFundsFlowResponse clear the list before adding, so a pull-down
                // replaces the list instead of extending it.
                pageNo = 1;
                loadFundsFlows(pageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; onRequestFailure lowers it again if the load fails.
                pageNo += 1;
                loadFundsFlows(pageNo);
            }
        });
        // Called after the views are bound, so cached session data shows at once.
        showBalance();

    }

    public void recharge(View view) {
        RechargeWayActivity.start(this);
    }

    private void cancelPendingRequests() {
        cancelRequest();
    }

    // 开始检查用户状态并体现啊
    private void startChecks() {
        // The chain always starts with the telephone check. Each later check is started from
        // dispatchCheckResult only after the one before it passes.
        cancelPendingRequests();
        checkTelephone();

    }

    private void checkTelephone() {
        new TelephoneChecker().check(new RequestListener() {

            public void onResponse(Response<CheckTelephone> response) {
                dispatchCheckResult(response.getData());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                onCheckFailure();
            }

            @Override
            public void onRequestStart(Request request) {
                // Only the first check shows the progress dialog. It covers the whole chain and is
                // hidden by whichever branch ends it.
                showProgress();
                SimpleLogger.log("TelephoneChecker", ((VolleyRequest) request).getRequestInfo());
            }

            @Override
            public void onRequestSuccess(Object o) {
                onResponse((Response<CheckTelephone>) o);
            }
        });
    }

    private void checkRealName() {
        new RealNameChecker().check(new RequestListener() {

            public void onResponse(Response<CheckUsername> response) {
                dispatchCheckResult(response.getData());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                onCheckFailure();
            }

            @Override
            public void onRequestStart(Request request) {
                SimpleLogger.log("RealNameChecker", ((VolleyRequest) request).getRequestInfo());
            }

            @Override
            public void onRequestSuccess(Object o) {
                onResponse((Response<CheckUsername>) o);
            }
        });
    }

    private void checkBankCard() {
        new BankCardChecker().check(new RequestListener() {

            public void onResponse(Response<CheckBankCard> response) {
                dispatchCheckResult(response.getData());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                onCheckFailure();
            }

            @Override
            public void onRequestStart(Request request) {
                SimpleLogger.log("BankCardChecker", ((VolleyRequest) request).getRequestInfo());
            }

            @Override
            public void onRequestSuccess(Object o) {
                onResponse((Response<CheckBankCard>) o);
            }
        });
    }

    /**
     * Any failed step ends the chain. Page 1 is reloaded only if no fund flows have loaded yet.
     */
    private void onCheckFailure() {
        hideProgress();
        loadFundsFlowsIfEmpty();
        RequestBuilder2.reset();
    }

    // Runs the checks one after another: telephone, real name, bank card
    private void dispatchCheckResult(CheckStatus status) {
        if (status instanceof CheckTelephone) {
            if (status.getStatus() != 0) {
                checkRealName();
            } else {
                hideProgress();
                onGoToRegisterClick();
                RequestBuilder2.reset();
            }
        } else if (status instanceof CheckUsername) {
            if (status.getStatus() != 0) {
                checkBankCard();
            } else {
                hideProgress();
                // The verification screen gets both statuses as strings. The bank-card status
                // comes from the session cache, not from this chain, because the bank-card check
                // has not run yet.
                goToVerifyRealname(status.getStatus());
                RequestBuilder2.reset();
            }
        } else if (status instanceof CheckBankCard) {
            hideProgress();
            if (status.getStatus() != 0) {
                // All three checks passed, so the withdraw screen opens. The list is then reloaded
                // only if it is still empty.
                WithdrawActivity.start(this);
                loadFundsFlowsIfEmpty();
            } else {
                goToBankCardManager(status.getStatus());
            }
            RequestBuilder2.reset();
        }
    }

    private void loadFundsFlowsIfEmpty() {
        if (fundsFlows.isEmpty()) {
            loadFundsFlows(1);
        }
    }

    // 去填写信息和手机号码进行注册
    private void onGoToRegisterClick() {
        RegisterActivity.startRegister(this);
    }

    private void goToVerifyRealname(int status) {
        Intent intent = new Intent(this, VerifyRealnameActivity.class);
        intent.putExtra("status", String.valueOf(status));
        intent.putExtra("EXTRA_BANK_STATU", String.valueOf(UserSession.getInstance().getBankCardCheck().getStatus()));
        intent.putExtra("EXTRA_USER_ACTION", 0);
        startActivity(intent);
    }

    private void goToBankCardManager(int status) {
        Intent intent = new Intent(this, BankCardManagerActivity.class);
        intent.putExtra("EXTRA_BANK_STATU", String.valueOf(status));
        intent.putExtra("EXTRA_USER_ACTION", 0);
        startActivity(intent);
    }

    // A data value of 2 or more means the user has to log in again
    private void showMessageDialog(final Response<Integer> response) {
        new MessageDialog.Builder(this).showMessage(response.getMsg(), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Data is an Integer, so it is null-checked before the >= 2 comparison unboxes it.
                // A null or a value below 2 just closes the dialog.
                if (response.getData() != null && response.getData() >= 2) {
                    finish();
                    reLogin();
                }
            }
        });
    }

    private void reLogin() {
        // The session is cleared before the login screen starts.
        UserSession.getInstance().clearSession();
        LoginActivity.start(this);
    }

    private void showProgress() {
        ProgressDialog.showProgress(this);
    }

    private void hideProgress() {
        ProgressDialog.dismissProgress();
    }

    /**
     * The token is re-read from the session on each call rather than kept from initData. The
     * pageNo field is not changed here, and onFundsFlowResponse uses the field, so callers set it
     * first when the page matters.
     */
    private void loadFundsFlows(int page) {
        params.put("token", UserSession.getInstance().getToken());
        params.put("pageNo", page);
        // The activity is passed as the request's listeners, so the result arrives in
        // onRequestSuccess or onRequestFailure below.
        addRequest(new GsonRequest<>(Request.Method.POST, ApiConfig.getHost()
                + ApiConfig.ApiURL.FUNDS_FLOW_LIST, params, new TypeToken<Response<List<FundsFlow>>>() {
        }.getType(), this, this));
    }

    private void resetAndLoad() {
        pageNo = 1;
        loadFundsFlows(pageNo);
    }

    @Override
    public void onRequestSuccess(Object o) {
        onFundsFlowResponse((Response<List<FundsFlow>>) o);
    }

    /**
     * onRefreshComplete stops the pull indicator whatever the outcome. On success, page 1 replaces
     * the rows and later pages append. Example: with 20 rows shown and pageNo 3, the new page is
     * added after row 20.
     */
    public void onFundsFlowResponse(Response<List<FundsFlow>> response) {
        super.onRequestSuccess(response);
        listView.onRefreshComplete();
        if (response != null && response.isSuccess()) {
            if (pageNo == 1) {
                fundsFlows.clear();
            }
            fundsFlows.addAll(response.getData());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        SimpleLogger.log("onRequestStart", ((VolleyRequest) request).getRequestInfo());
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        listView.onRefreshComplete();
        // Example: a pull-up from page 2 to 3 that fails sets pageNo back to 2, so the next
        // pull-up asks for page 3 again. Page 1 is never lowered.
        if (pageNo > 1) {
            pageNo -= 1;
        }
        // A parse failure carries the raw JSON, which is logged.
        if (error instanceof JsonParseError) {
            JsonParseError jsonError = (JsonParseError) error;
            SimpleLogger.log("onRequestFailure", jsonError.getOriginJson());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both snapshots must exist, and the withdrawable amounts are compared as strings.
        // Example: on the first start, showBalance has just copied the session data, the strings
        // match, and nothing reloads. After a withdrawal changes the session data, the balance is
        // redrawn and page 1 is fetched again.
        DFinancy.DataBean data = UserSession.getInstance().getFinanceData();
        if (financeData != null && data != null
                && !TextUtils.equals(financeData.getCurDrawAmt(), data.getCurDrawAmt())) {
            showBalance();
            resetAndLoad();
        }
    }

}
