/*
 * Routes clicks on the account page's rows to their screens. The logout button is handled first
 * and is not gated; any other click while logged out opens the login screen. Only logged-in clicks
 * reach the switch on the view id. Two rows read the fragment's cashAccount to choose their
 * extras, and the bank card row reads UserSession, so the extras reflect state at the moment of
 * the click. Target screens are resolved from their class names only at launch time.
 */
package com.miberio.magnifier.ui.clickhandler.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.ui.fragment.user.AccountFragment;
import com.miberio.magnifier.utils.WithdrawHelper;
import com.miberio.magnifier.viewmodel.user.AccountViewModel;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.UserSession;

/**
 * "账号" 页面各行的点击：未登录时先去登录；登录后打开各自的页面。
 * 页面按类名打开，和 MySelfUtil 打开充值页一样。
 */
public class AccountClickHandler {

    /**
     * Most targets share this package prefix; PROFILE is a full name outside it.
     */
    private static final String PACKAGE = "com.talrivex.magnifier.activity.";
    private static final String LOGIN = PACKAGE + "account.LoginActivity";
    private static final String PROFILE = "com.miberio.magnifier.ui.activity.user.ProfileActivity";
    private static final String RECHARGE_WAY = PACKAGE + "account.finance.RechargeWayActivity";
    private static final String BALANCE = PACKAGE + "account.finance.BalanceActivity";
    private static final String BANK_CARD_MANAGER = PACKAGE + "account.finance.BankCardManagerActivity";
    private static final String SCORE_DETAIL = PACKAGE + "trade.ScoreDetailActivity";
    private static final String COUPON_LIST = PACKAGE + "account.CouponListActivity";
    private static final String TRADE_RECORD = PACKAGE + "trade.TradeRecordActivity";
    private static final String PROMOTE_SHARING = PACKAGE + "promoter.PromoteSharingActivity";
    private static final String PROMOTION_CODE = PACKAGE + "account.profile.PromotionCodeActivity";
    private static final String HELP = PACKAGE + "HelpActivity";
    private static final String SETTINGS = PACKAGE + "SettingsActivity";

    /**
     * The fragment supplies the Context, the cashAccount state and the logout confirmation.
     */
    private final AccountFragment fragment;
    private final AccountViewModel viewModel;

    public AccountClickHandler(AccountFragment fragment, AccountViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    public void onClick(View view) {
        // 退出登录按钮只在登录后显示
        if (view.getId() == R.id.btn_logout) {
            fragment.showLogoutConfirm();
            return;
        }
        // Login is checked on every click, so logging in or out takes effect on the next tap
        // without rebuilding the handler.
        if (!UserSession.getInstance().isLoggedIn()) {
            open(LOGIN);
            return;
        }
        // An id with no case here, such as a row newly added to the layout, does nothing.
        switch (view.getId()) {
            case R.id.item_twelve:
                // 个人资料，带上现金账户是否已开通
                open(new Intent().setClassName(context(), PROFILE)
                        .putExtra("isOpenCash", fragment.cashAccount != null && fragment.cashAccount.getStatus() != 0));
                break;
            case R.id.item_one:
                open(RECHARGE_WAY);
                break;
            case R.id.item_two:
                // 提现前先查手机号、实名、银行卡，与余额页的提现一样
                new WithdrawHelper(fragment.getActivity()).startWithdraw();
                break;
            case R.id.item_three:
                open(BALANCE);
                break;
            case R.id.item_four:
                // Sends user action 0 and the bank status as a string: "1" when UserSession has a
                // bank name, otherwise "0".
                open(new Intent().setClassName(context(), BANK_CARD_MANAGER)
                        .putExtra("EXTRA_USER_ACTION", 0)
                        .putExtra("EXTRA_BANK_STATU", String.valueOf(bankStatus())));
                break;
            case R.id.item_five:
                open(SCORE_DETAIL);
                break;
            case R.id.item_six:
                open(COUPON_LIST);
                break;
            case R.id.item_seven:
                // 交易记录：现金账户已开通看现金订单(FUND_TYPE 0)，否则看积分订单(1)
                open(new Intent().setClassName(context(), TRADE_RECORD)
                        .putExtra("FUND_TYPE", fragment.cashAccount != null && fragment.cashAccount.getStatus() != 0 ? 0 : 1));
                break;
            case R.id.item_eight:
                open(PROMOTE_SHARING);
                break;
            case R.id.item_nine:
                open(PROMOTION_CODE);
                break;
            case R.id.item_ten:
                open(HELP);
                break;
            case R.id.item_eleven:
                open(SETTINGS);
                break;
        }
    }

    /**
     * 银行卡已绑定为 1，否则为 0
     */
    private int bankStatus() {
        // A null bank name counts as no card and gives 0; any non-null name gives 1.
        return UserSession.getInstance().getBankName() != null ? 1 : 0;
    }

    private Context context() {
        // The host Activity serves as the Context for every Intent built here.
        return fragment.getActivity();
    }

    private void open(String className) {
        open(new Intent().setClassName(context(), className));
    }

    private void open(Intent intent) {
        // Launches from the fragment with no request code, so no result comes back to this
        // handler.
        fragment.startActivity(intent);
    }
}
