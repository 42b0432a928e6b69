/*
 * Tests the promoter screens against WebTestSupport. Each test seeds its state directly, with
 * recorded trades, applications and reviews, then taps through the screens and reads the state
 * back. Screen updates that arrive later are awaited with settle, which polls a condition instead
 * of sleeping. Activities that a tap starts are read from the launching activity's shadow and then
 * built by hand from the same intent, so each flow runs one screen at a time. A new WebTestSupport
 * is made before every test and stopped after it.
 */
package com.talrivex.magnifier.web;

import static com.talrivex.magnifier.web.WebTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.promoter.PromoteSharingActivity;
import com.talrivex.magnifier.activity.promoter.PromoterApplyActivity;
import com.talrivex.magnifier.activity.promoter.PromoterApplyReasonActivity;
import com.talrivex.magnifier.activity.promoter.WaterCommissionActivity;
import com.talrivex.magnifier.activity.promoter.WithdrawalCommissionActivity;
import com.talrivex.stub.backend.Promotion;
import com.talrivex.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class PromoterJobsTest {

    /**
     * Created in start and stopped in stop, once for each test.
     */
    private WebTestSupport web;

    @Before
    public void start() {
        web = new WebTestSupport();
    }

    @After
    public void stop() {
        web.stop();
    }

    /** The share link, the reward tiers the friends' consumption reached, one claim each, the share board. */
    @Test
    public void shareRewardTierIsClaimedOnceAndShareBoardOpens() {
        // Seeds one trade by an invited friend so that the lower share tiers are reached.
        web.state.promotion.recordTrade(web.friend("13800000002"), new BigDecimal("120"), 3, new BigDecimal("20"));
        final PromoteSharingActivity activity = Robolectric.buildActivity(PromoteSharingActivity.class,
                new Intent().putExtra(PromoteSharingActivity.EXTRA_IS_PROMOTE, 0)).setup().get();
        final TextView link = (TextView) activity.findViewById(R.id.tv_share_links);
        final android.view.View ten = activity.findViewById(R.id.iv_share_ten);
        // Waits until the link carries the user's id as the inviter and the first tier can be
        // tapped.
        settle(() -> link.getText().toString().contains("inviter=" + web.user.id) && ten.isEnabled());
        assertTrue(activity.findViewById(R.id.iv_share_ninety).isEnabled());
        // The ninety tier is reached by this trade, but the five-hundred tier is not.
        assertFalse(activity.findViewById(R.id.iv_share_five_hundred).isEnabled());

        // Records the background colour before the claim so it can be compared with the colour
        // after it.
        int toClaim = ((GradientDrawable) ten.getBackground()).getColor().getDefaultColor();
        ten.performClick();
        settle(() -> !ten.isEnabled());
        assertNotEquals(toClaim, ((GradientDrawable) ten.getBackground()).getColor().getDefaultColor());  // claimed looks apart
        // Claiming the tier gives the user exactly one usable coupon.
        assertEquals(1, web.state.usableCouponCount(web.user));
        // A second tap on the claimed tier only shows the already-claimed toast, and the coupon
        // count stays at 1.
        ten.performClick();
        settle(() -> "该奖励已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, web.state.usableCouponCount(web.user));

        activity.findViewById(R.id.layout_share_friend).performClick();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享至", shadowOf(board).getTitle().toString());
        // The share board offers four targets.
        assertEquals(4, board.getListView().getAdapter().getCount());
    }

    /** The dashboard shows the commission the invited users' trading earned; it is drawn into the balance. */
    @Test
    public void promoterSeesCommissionAndDrawsIt() {
        // The user applies and is approved, so the screen shows the promoter dashboard.
        web.state.promotion.apply(web.user, "熟悉期货");
        web.state.promotion.review(web.user, true);
        web.state.promotion.recordTrade(web.friend("13800000002"), new BigDecimal("500"), 4, new BigDecimal("400"));
        PromoteSharingActivity activity = Robolectric.buildActivity(PromoteSharingActivity.class).setup().get();
        final TextView commission = (TextView) activity.findViewById(R.id.tv_commission);
        // Waits until the commission earned from the seeded trade is shown as 120.00.
        settle(() -> "120.00".equals(commission.getText().toString()));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_registered_users)).getText().toString());
        Button transfer = (Button) activity.findViewById(R.id.btn_transfers);
        assertTrue(transfer.isEnabled());

        transfer.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WithdrawalCommissionActivity.class.getName(), next.getComponent().getClassName());
        final WithdrawalCommissionActivity withdrawal = Robolectric.buildActivity(WithdrawalCommissionActivity.class, next)
                .setup().get();
        withdrawal.findViewById(R.id.btn_withdrawal).performClick();
        settle(withdrawal::isFinishing);
        // compareTo ignores the scale, so a balance of 120 or 120.00 both match.
        assertEquals(0, new BigDecimal("120.00").compareTo(web.user.balance));

        activity.findViewById(R.id.layout_withdrawal_commission).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaterCommissionActivity.class.getName(), next.getComponent().getClassName());
        final ListView records = (ListView) Robolectric.buildActivity(WaterCommissionActivity.class, next).setup().get()
                .findViewById(R.id.lv_water_commission);
        // Waits until the commission records list has two rows.
        settle(() -> records.getAdapter().getCount() == 2);
    }

    /** The partner application: the applicant's reason is sent, the status turns to under audit. */
    @Test
    public void applicantReasonIsSentAndStatusChanges() {
        final PromoterApplyActivity apply = Robolectric.buildActivity(PromoterApplyActivity.class, new Intent()
                .putExtra(PromoterApplyActivity.EXTRA_SHARE_TASK_STATUS, new boolean[]{true, true, true, true})).setup().get();
        final Button partner = (Button) apply.findViewById(R.id.btn_promote_partner);
        assertTrue(apply.findViewById(R.id.title_bar).getTop() < partner.getTop());
        // Waits for the button to show its apply text.
        settle(() -> "申请成为合伙人".equals(partner.getText().toString()));
        assertFalse(apply.findViewById(R.id.tv_promote_check_failure).isShown());
        partner.performClick();
        // The reason screen is started for a result, so it is read from the started-for-result
        // queue.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(apply).getNextStartedActivityForResult();
        assertEquals(PromoterApplyReasonActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(4352, asked.requestCode);

        final PromoterApplyReasonActivity reason = Robolectric.buildActivity(PromoterApplyReasonActivity.class, asked.intent)
                .setup().get();
        ((EditText) reason.findViewById(R.id.et_apply_reason)).setText("朋友多，愿意推广");
        reason.findViewById(R.id.btn_submit_reason).performClick();
        settle(reason::isFinishing);
        // The reason screen returns the same code it was asked with, and only after the backend
        // has stored the reason.
        assertEquals(4352, shadowOf(reason).getResultCode());
        assertEquals(Promotion.AUDITING, web.state.promotion.promoteStatus(web.user));
        assertEquals("朋友多，愿意推广", web.state.promotion.applyReason(web.user));

        // The two screens are built apart, so the result is delivered to the apply screen by hand.
        shadowOf(apply).receiveResult(asked.intent, 4352, null);
        assertEquals(apply.getString(R.string.partner_audit), partner.getText().toString());
        // Under audit, the button shows the audit text and cannot be tapped again.
        assertFalse(partner.isEnabled());
    }

    /** The partner application's gate: until the share tiers are all reached and claimed the partner button explains why and opens nothing. */
    @Test
    public void partnerButtonNeedsEveryShareTier() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // With no tier reached, the dialog shows the no-condition text.
        assertEquals(app.getString(R.string.no_apply_condition), tapPartner(new boolean[]{false, false, false, false}));
        // With one tier missing, the dialog shows the condition text instead.
        assertEquals(app.getString(R.string.apply_condition), tapPartner(new boolean[]{true, false, true, true}));
    }

    private static String tapPartner(boolean[] tiers) {
        PromoterApplyActivity apply = Robolectric.buildActivity(PromoterApplyActivity.class, new Intent()
                .putExtra(PromoterApplyActivity.EXTRA_SHARE_TASK_STATUS, tiers)).setup().get();
        final Button partner = (Button) apply.findViewById(R.id.btn_promote_partner);
        // The button becomes tappable even when the gate fails, so that it can explain why.
        settle(partner::isEnabled);
        partner.performClick();
        // A failed gate starts no activity.
        assertEquals(null, shadowOf(apply).getNextStartedActivity());
        // Returns the message of the latest dialog, which is where the button's explanation
        // appears.
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.widget_dialog_message)).getText().toString();
    }
}
