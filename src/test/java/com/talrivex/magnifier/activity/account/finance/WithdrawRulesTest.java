/*
 * Drives WithdrawActivity under Robolectric against the backend state set up by MoneyTestBase.
 * Each test shows that a refused withdrawal records nothing in the user's withdrawals. A test
 * prepares the user, then calls withdraw, which opens the screen, types the amount and clicks
 * confirm. The refusal is read from the latest toast, or awaited as a dialog message when it comes
 * back from the server.
 */
package com.talrivex.magnifier.activity.account.finance;

import static com.talrivex.magnifier.BackendTestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.talrivex.magnifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The withdraw rules that can break: amount validation, balance, identity photos.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawRulesTest extends MoneyTestBase {

    /**
     * Returns the activity so a test can resolve string resources from it. The click only starts
     * the request, so the caller awaits any reply from the server.
     */
    private WithdrawActivity withdraw(String amount) {
        WithdrawActivity withdraw = open(WithdrawActivity.class);
        ((EditText) withdraw.findViewById(R.id.withdraw_amount)).setText(amount);
        withdraw.findViewById(R.id.confirm).performClick();
        return withdraw;
    }

    @Test
    public void emptyAmountIsRefusedBeforeAnyRequest() {
        verifiedUserWith("1000");
        withdraw("");
        // A toast, with no dialog to await, means the empty amount was refused locally, before any
        // request.
        assertEquals("数值异常", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user.withdrawals.size());
    }

    @Test
    public void moreThanTheBalanceShowsTheServerMessage() {
        verifiedUserWith("100");
        withdraw("100.01");
        await("the refusal", () -> "提现金额超过可提现余额".equals(dialogMessage()));
        assertEquals(0, user.withdrawals.size());
    }

    @Test
    public void unverifiedIdentityPhotosAskForUpload() {
        verifiedUserWith("1000");
        user.identityStatus = -1;
        WithdrawActivity withdraw = withdraw("10");
        await("the identity dialog", () -> withdraw.getString(R.string.identity_auth_not_yet).equals(dialogMessage()));
        assertEquals(0, user.withdrawals.size());
    }
}
