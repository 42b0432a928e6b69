/*
 * Tests the money screens for a user that MoneyTestBase registers and logs in before each test.
 * Each test may seed the backend State directly, then opens a screen with open and drives its
 * fields and buttons. It checks both the activity started next, through awaitStarted, and what the
 * backend recorded: orders, balances, withdrawals and bank cards. pay and lastOrderNumber find the
 * newest recharge order by its id, which is of the form R plus a number.
 */
package com.talrivex.magnifier.activity.account.finance;

import static com.talrivex.magnifier.BackendTestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miberio.lib_wftpay.WFTWebPayActivity;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.coin.FlashRechargeActivity;
import com.talrivex.magnifier.activity.account.coin.QRPayActivity;
import com.talrivex.magnifier.activity.account.coin.RechargeActivity;
import com.talrivex.magnifier.activity.account.coin.RechargeQWWapActivity;
import com.talrivex.magnifier.activity.account.coin.RongzhiRechargeActivity;
import com.talrivex.magnifier.activity.account.coin.ShoumiPayRechargeActivity;
import com.talrivex.magnifier.activity.account.coin.WFTPayActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.stub.backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/**
 * One test per money job (balance, recharge, bank cards, withdrawals), each through the app's screens against the backend stand-in.
 * Payment gateways' stand-ins never take money: recharge orders end unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest extends MoneyTestBase {

    /** Enters an amount on a recharge screen and taps pay; returns the order the backend made. */
    private State.RechargeOrder pay(Activity activity, String amount) {
        ((EditText) activity.findViewById(R.id.et_rmb)).setText(amount);
        // Tapping pay sends the order request. The order shows up in the backend state only once
        // it has been handled, so it is awaited.
        activity.findViewById(R.id.tv_onpay).performClick();
        // A one-element array lets the lambda below keep the order it found, since a lambda cannot
        // assign a local variable.
        final State.RechargeOrder[] order = new State.RechargeOrder[1];
        // lastOrderNumber is called again on each check. While no order exists it returns -1, the
        // lookup for R-1 gives null, and the wait continues.
        await("an order", () -> (order[0] = state.rechargeOrder("R" + lastOrderNumber())) != null);
        // compareTo ignores scale, so an entered "100" matches a stored 100.00. equals would fail
        // on that.
        assertEquals(0, new BigDecimal(amount).compareTo(order[0].amount));
        assertFalse(order[0].paid);
        return order[0];
    }

    private long lastOrderNumber() {
        // Scans from 100 down to 1 and returns the first id found, which is the highest. With R1
        // and R2 present it returns 2, and with no order it returns -1. Orders numbered above 100
        // are never found.
        for (long n = 100; n > 0; n--) {
            if (state.rechargeOrder("R" + n) != null) {
                return n;
            }
        }
        return -1;
    }

    @Test
    public void balanceShowsWithdrawableAndFundsFlow() {
        state.deposit(user, new BigDecimal("1000"));
        // A deposit of 1000 and a paid order of 200 must add up to a withdrawable 1,200.00. This
        // shows both count toward the balance.
        state.markPaid(state.createRechargeOrder(user, new BigDecimal("200"), "test"));
        BalanceActivity balance = open(BalanceActivity.class);
        TextView allowed = (TextView) balance.findViewById(R.id.allow_withdraw_amount);
        await("the balance", () -> "1,200.00".equals(allowed.getText().toString()));
        ListView list = ((PullToRefreshListView) balance.findViewById(R.id.listview)).getRefreshableView();
        // Rows are built through the adapter, because the list may not be laid out. The null check
        // skips rows that have no amount view.
        await("the paid order's flow row", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView amount = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.flow_amount);
                if (amount != null && "+200.00".equals(amount.getText().toString())) return true;
            }
            return false;
        });
    }

    @Test
    public void bankCardRowOpensRecharge() {
        RechargeWayActivity way = open(RechargeWayActivity.class);
        ListView list = (ListView) way.findViewById(R.id.list_view);
        // Clicks each row whose label matches the bank-card payment entry. The rows carry no ids
        // to look up.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.text1) != null
                    && "银行卡支付".equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1)).getText().toString())) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(RechargeActivity.class.getName(), awaitStarted(way).getComponent().getClassName());
    }

    @Test
    public void bankCardRechargeCreatesOrderAndOpensPayPage() {
        RechargeActivity recharge = open(RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.et_rmb)).setText(".");  // not a number: refused, no order
        recharge.findViewById(R.id.tv_onpay).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // -1 confirms the refused amount created no order.
        assertEquals(-1, lastOrderNumber());
        pay(recharge, "100");
        Intent page = awaitStarted(recharge);
        assertEquals(RechargeQWWapActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void transferBelowMinimumIsRefused() {
        // The TITLE extra picks which kind of transfer the screen handles. The same extra is used
        // for the remit and alipay cases below.
        TransferActivity transfer = open(TransferActivity.class,
                new Intent().putExtra("TITLE", R.string.transfer_remit));
        ((EditText) transfer.findViewById(R.id.et_transfer_account)).setText("6222020200012345678");
        ((EditText) transfer.findViewById(R.id.recharge_amount)).setText("30");
        transfer.findViewById(R.id.bt_next_step).performClick();
        // An amount of 30 is under the minimum, and the screen shows its minimum-amount message in
        // a dialog.
        assertEquals(transfer.getString(R.string.recharge_amount_least), dialogMessage());
        ((EditText) transfer.findViewById(R.id.recharge_amount)).setText(".");  // not a number
        transfer.findViewById(R.id.bt_next_step).performClick();
        // An input that is not a number gets the same minimum-amount message as a low amount.
        assertEquals(transfer.getString(R.string.recharge_amount_least), dialogMessage());
    }

    @Test
    public void transferIsDeclaredUnpaidAndOpensItsIntro() {
        TransferActivity remit = open(TransferActivity.class, new Intent().putExtra("TITLE", R.string.transfer_remit));
        // The next-step button stays disabled until both fields are filled.
        assertFalse(remit.findViewById(R.id.bt_next_step).isEnabled());
        ((EditText) remit.findViewById(R.id.et_transfer_account)).setText("6222020200012345678");
        ((EditText) remit.findViewById(R.id.recharge_amount)).setText("500");
        remit.findViewById(R.id.bt_next_step).performClick();
        assertEquals(BankTransferIntroActivity.class.getName(), awaitStarted(remit).getComponent().getClassName());
        // A transfer records an unpaid order of the entered amount but adds nothing to the
        // balance.
        State.RechargeOrder order = state.rechargeOrder("R" + lastOrderNumber());
        assertEquals(0, new BigDecimal("500").compareTo(order.amount));
        assertFalse(order.paid);
        assertEquals(0, user.balance.signum());
        BankTransferIntroActivity intro = open(BankTransferIntroActivity.class);
        // The intro's title-bar text must be visible, and tapping it opens the remittance tips
        // dialog.
        assertTrue(intro.findViewById(R.id.widget_title_bar_right_text).isShown());
        intro.findViewById(R.id.widget_title_bar_right_text).performClick();
        assertEquals(intro.getString(R.string.transfer_remit_tips), dialogMessage());

        TransferActivity zfb = open(TransferActivity.class, new Intent().putExtra("TITLE", R.string.zfb_transfer));
        ((EditText) zfb.findViewById(R.id.et_transfer_account)).setText("me@alipay.example");
        ((EditText) zfb.findViewById(R.id.recharge_amount)).setText("200");
        zfb.findViewById(R.id.bt_next_step).performClick();
        assertEquals(ZfbTransferIntroActivity.class.getName(), awaitStarted(zfb).getComponent().getClassName());
        // The alipay transfer marks its order with its own channel tag.
        assertEquals("transfer-zfb", state.rechargeOrder("R" + lastOrderNumber()).channel);
    }

    @Test
    public void rechargeChannelsShowOnlyTheirPayTypes() {
        WFTPayActivity wft = open(WFTPayActivity.class);
        // Each recharge channel shows only its own pay types. WFT shows WeChat and Alipay, while
        // Shoumi shows neither.
        assertTrue(wft.findViewById(R.id.cb_wx).isShown() && wft.findViewById(R.id.cb_zfb).isShown());
        assertFalse(wft.findViewById(R.id.cb_yl).isShown() || wft.findViewById(R.id.cb_kj).isShown());
        ShoumiPayRechargeActivity shoumi = open(ShoumiPayRechargeActivity.class);
        assertFalse(shoumi.findViewById(R.id.cb_wx).isShown() || shoumi.findViewById(R.id.cb_zfb).isShown());
    }

    @Test
    public void wftPayOpensCashierWithUnpaidOrder() {
        WFTPayActivity wft = open(WFTPayActivity.class);
        State.RechargeOrder order = pay(wft, "100");
        Intent page = awaitStarted(wft);
        assertEquals(WFTWebPayActivity.class.getName(), page.getComponent().getClassName());
        // The cashier page's URL ends with the new order's id, which ties the page to that order.
        // The Rongzhi QR check below works the same way.
        assertTrue(page.getStringExtra("qrurl").endsWith("orderId=" + order.id));
    }

    @Test
    public void rongzhiShowsQrCodeForUnpaidOrder() {
        RongzhiRechargeActivity rongzhi = open(RongzhiRechargeActivity.class);
        State.RechargeOrder order = pay(rongzhi, "50");
        Intent qr = awaitStarted(rongzhi);
        assertEquals(QRPayActivity.class.getName(), qr.getComponent().getClassName());
        assertTrue(qr.getStringExtra("qrurl").endsWith("orderId=" + order.id));
    }

    @Test
    public void shoumiSubmitsToGatewayWhichAnswersUnpaid() {
        ShoumiPayRechargeActivity shoumi = open(ShoumiPayRechargeActivity.class);
        State.RechargeOrder order = pay(shoumi, "50");
        // The gateway's answer reaches the user as a toast built from the order id. The test waits
        // for it because it arrives asynchronously.
        await("the gateway's answer", () -> ("订单" + order.id + "未支付").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qwWapPagePollsUntilPaid() {
        RechargeActivity recharge = open(RechargeActivity.class);
        State.RechargeOrder order = pay(recharge, "100");
        RechargeQWWapActivity page = open(RechargeQWWapActivity.class, awaitStarted(recharge));
        // About 300 ms of wall-clock time lets the page poll a few times while the order is
        // unpaid, and it must stay open.
        long end = System.currentTimeMillis() + 300;
        await("a few unpaid polls", () -> System.currentTimeMillis() > end);
        assertFalse(page.isFinishing());
        state.markPaid(order);
        await("the paid order to close the page", () -> {
            // Each check moves the main looper's clock on by one second, so delayed work posted
            // there runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return page.isFinishing();
        });
        // Closing the page on payment also shows the success toast.
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashShowsQrCodeForUnpaidOrder() {
        FlashRechargeActivity flash = open(FlashRechargeActivity.class);
        pay(flash, "80");
        assertEquals(QRPayActivity.class.getName(), awaitStarted(flash).getComponent().getClassName());
    }

    @Test
    public void withdrawFreezesAmountAndShowsResult() {
        // Gives 1000 to a user who has passed every pre-withdraw check. Withdrawing 100 must leave
        // 900 withdrawable, with a single withdrawal record.
        verifiedUserWith("1000");
        WithdrawActivity withdraw = open(WithdrawActivity.class);
        ((EditText) withdraw.findViewById(R.id.withdraw_amount)).setText("100");
        withdraw.findViewById(R.id.confirm).performClick();
        Intent result = awaitStarted(withdraw);
        assertEquals(WithdrawResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, new BigDecimal("900").compareTo(state.withdrawable(user)));
        assertEquals(1, user.withdrawals.size());
    }

    @Test
    public void withdrawRecordCancelGivesMoneyBack() {
        verifiedUserWith("1000");
        // The withdrawal is made in backend state, so the record screen has something to list.
        State.Withdrawal w = state.withdraw(user, new BigDecimal("100"));
        WithdrawRecordActivity records = open(WithdrawRecordActivity.class);
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.pull_withdrawals_record)).getRefreshableView();
        // A count above the header and footer views means at least one data row has loaded.
        await("the record", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row sits just after the headers.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.record_cancel).performClick();
        // The backend sets CANCELLED when it handles the cancel, and the 100 becomes withdrawable
        // again.
        await("the cancel", () -> w.status == State.Withdrawal.CANCELLED);
        assertEquals(0, new BigDecimal("1000").compareTo(state.withdrawable(user)));
    }

    @Test
    public void withdrawTitleButtonOpensRecords() {
        verifiedUserWith("1000");
        WithdrawActivity withdraw = open(WithdrawActivity.class);
        // Checks the layout: the title bar sits above the customer-service number.
        assertTrue(withdraw.findViewById(R.id.title_bar).getTop() < withdraw.findViewById(R.id.customer_service_tel).getTop());
        android.view.View records = withdraw.findViewById(R.id.widget_title_bar_right_text);
        assertEquals(android.view.View.VISIBLE, records.getVisibility());
        records.performClick();
        assertEquals(WithdrawRecordActivity.class.getName(), awaitStarted(withdraw).getComponent().getClassName());
    }

    @Test
    public void bindBankCard() {
        // Name and ID card are set but no card is bound. Status "0" opens the manager as the form
        // for adding a card.
        user.realName = "张三";
        user.idCard = "110101199001011234";
        BankCardManagerActivity manager = open(BankCardManagerActivity.class,
                new Intent().putExtra(BankCardManagerActivity.EXTRA_BANK_STATUS, "0"));
        manager.findViewById(R.id.tv_bank).performClick();
        Intent choose = awaitStarted(manager);
        assertEquals(BankChooseActivity.class.getName(), choose.getComponent().getClassName());
        // Delivers the chosen bank as if BankChooseActivity had returned it.
        shadowOf(manager).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra(BankChooseActivity.EXTRA_BANK, "中国工商银行"));
        ((EditText) manager.findViewById(R.id.edittext_bankcard)).setText("6222020200012345678");
        manager.findViewById(R.id.btn_add).performClick();
        // Binding is done only when the backend holds the card and the manager has finished.
        await("the bound card", () -> user.bankCard != null && manager.isFinishing());
        assertEquals("6222020200012345678", user.bankCard.bankNum);
    }

    @Test
    public void accountTabWithdrawRunsTheChecksFirst() {
        user.realName = "张三";
        // Builds the session from JSON carrying the backend user's token, so the account tab acts
        // as this user. The user has a real name but no card, so the checks must lead to the card
        // form with status "0".
        UserSession.getInstance().updateUser(new Gson().fromJson("{\"nickStatus\":1,\"userInfo\":{\"tele\":\"13900000001\"},"
                + "\"tokenInfo\":{\"token\":\"" + user.token + "\"}}", LoginModel.class));
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tv_account).performClick();
        main.findViewById(R.id.item_two).performClick();
        Intent next;
        do {  // the main screen starts other things (implicit intents) too
            // Intents without a component are skipped.
            next = awaitStarted(main);
        } while (next.getComponent() == null);
        assertEquals(BankCardManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra(BankCardManagerActivity.EXTRA_BANK_STATUS));
    }

    @Test
    public void modifyBoundCardFromTheMaskedManageView() {
        verifiedUserWith("0");
        CheckBankCard card = new CheckBankCard();
        card.setBankName("中国工商银行");
        card.setBankNum("6222020200012345678");
        // The session holds the bound card, and the manager shows it in masked form.
        UserSession.getInstance().setBankCardCheck(card);
        BankCardManagerActivity manager = open(BankCardManagerActivity.class,
                new Intent().putExtra(BankCardManagerActivity.EXTRA_BANK_STATUS, "1"));
        // Only the last four digits of the number are shown.
        assertEquals("尾号  5678", ((TextView) manager.findViewById(R.id.tv_card_descript)).getText().toString());
        assertFalse(manager.findViewById(R.id.btn_add).isShown());
        manager.findViewById(R.id.widget_title_bar_right_text).performClick();
        // The modify screen is built from the intent the manager started when its title-bar text
        // was tapped.
        BankCardManagerActivity modify = open(BankCardManagerActivity.class, awaitStarted(manager));
        modify.findViewById(R.id.tv_bank).performClick();
        shadowOf(modify).receiveResult(awaitStarted(modify), Activity.RESULT_OK,
                new Intent().putExtra(BankChooseActivity.EXTRA_BANK, "中国银行"));
        ((EditText) modify.findViewById(R.id.edittext_bankcard)).setText("6217000010001234567");
        modify.findViewById(R.id.btn_add).performClick();
        // Modifying is done only when the backend holds the new bank and the modify screen has
        // finished.
        await("the changed card", () -> "中国银行".equals(user.bankCard.bankName) && modify.isFinishing());
        assertEquals("6217000010001234567", user.bankCard.bankNum);
    }

    @Test
    public void withdrawWithoutBankCardOpensCardForm() {
        user.realName = "张三";
        // A user with a real name, 500 on deposit and no bound card. Tapping withdraw must open
        // the card form with status "0" instead of the withdraw screen.
        state.deposit(user, new BigDecimal("500"));
        BalanceActivity balance = open(BalanceActivity.class);
        await("the balance", () -> "500.00".equals(((TextView) balance.findViewById(R.id.allow_withdraw_amount)).getText().toString()));
        balance.findViewById(R.id.withdraw).performClick();
        Intent next = awaitStarted(balance);
        assertEquals(BankCardManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra(BankCardManagerActivity.EXTRA_BANK_STATUS));
    }
}
