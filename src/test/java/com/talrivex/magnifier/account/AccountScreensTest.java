package com.talrivex.magnifier.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.ui.activity.user.ProfileActivity;
import com.miberio.magnifier.utils.ProductListHolder;
import com.miberio.magnifier.utils.Util;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.AboutActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.ReplyRecordActivity;
import com.talrivex.magnifier.activity.SettingsActivity;
import com.talrivex.magnifier.activity.account.CouponListActivity;
import com.talrivex.magnifier.activity.account.ExchangeCouponActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeSignatureActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.GroupProduct;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.http.HttpRequestRunnable;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.State;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The account screens as a user works them, against the backend stand-in: the account tab's
 * profile row, signature, real name, coupons and redeeming, settings and log
 * out, about and the feedback replies.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private Backend backend;
    private State state;
    private State.User user;

    @Before
    public void startBackendAndLogIn() throws Exception {
        backend = BackendTestSupport.start();
        state = backend.getState();
        user = state.register("13800000001", "abc123");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("loginName", "13800000001"));
        params.add(new BasicNameValuePair("password", Util.encodePassword("abc123")));
        Response<LoginModel> login = new Gson().fromJson(
                HttpRequestRunnable.post(ApiConfig.buildUrl("/user/login"), params),
                new TypeToken<Response<LoginModel>>() {
                }.getType());
        UserSession.getInstance().updateUser(login.getData());
    }

    @After
    public void stopBackend() {
        // the app's one loading dialog is static: close it while its activity still lives
        com.miberio.magnifier.widget.dialog.ProgressDialog.dismissProgress();
        backend.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    private static void until(BooleanSupplier condition) throws Exception {
        BackendTestSupport.await(condition);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.widget_dialog_positive).performClick();
    }

    /** The view and every parent up to the row are visible. */
    private static boolean visibleIn(View row, View view) {
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void signatureSaveButtonSendsItAndTheProfileShowsIt() throws Exception {
        ChangeSignatureActivity activity = Robolectric.setupActivity(ChangeSignatureActivity.class);
        type(activity, R.id.editText_signature, "稳健投资");
        activity.findViewById(R.id.btn_save).performClick();
        until(() -> "稳健投资".equals(UserSession.getInstance().getPersonSign2()));
        assertEquals("稳健投资", user.personSign);
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("稳健投资", ((TextView) profile.findViewById(R.id.tv_signature)).getText().toString());
    }

    @Test
    public void accountTabOpensTheProfileWithoutUnboundRows() throws Exception {
        synchronized (state) {
            user.realName = "张三";
            user.idCard = "11010119900307123X";
        }
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shell.get();
        main.findViewById(R.id.tv_account).performClick();
        main.findViewById(R.id.item_twelve).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.tv_phone_status, R.id.tv_real_name_status}) {
            TextView row = (TextView) profile.findViewById(id);
            assertFalse(row.getText() + " " + row.getHint(), (row.getText() + " " + row.getHint()).contains("未"));
        }
        shell.pause().stop().destroy();  // its window must not take late quotes into the next test
    }

    @Test
    public void realNameConfirmShowsTheResult() throws Exception {
        VerifyRealnameActivity activity = Robolectric.setupActivity(VerifyRealnameActivity.class);
        View confirm = activity.findViewById(R.id.btn_confirm);
        type(activity, R.id.edittext_realname, "张三");
        type(activity, R.id.edittext_id, "1101011990030712");
        assertFalse(confirm.isEnabled());
        type(activity, R.id.edittext_id, "11010119900307123X");
        confirm.performClick();
        until(() -> activity.findViewById(R.id.layout_result).isShown());
        assertFalse(activity.findViewById(R.id.edittext_realname).isShown());
        assertEquals("张三", ((TextView) activity.findViewById(R.id.textview_realname)).getText().toString());
        assertEquals("张三", user.realName);
    }

    @Test
    public void redeemedCodeComesBackAndTheListShowsIt() throws Exception {
        ExchangeCouponActivity exchange = Robolectric.setupActivity(ExchangeCouponActivity.class);
        type(exchange, R.id.edit_text, "nosuchcode");
        exchange.findViewById(R.id.confirm).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message) != null);
        assertEquals("兑换码无效或已被使用", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.widget_dialog_message)).getText().toString());
        confirmDialog();
        type(exchange, R.id.edit_text, State.WELCOME_COUPON_CODE.toLowerCase());
        exchange.findViewById(R.id.confirm).performClick();
        until(exchange::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());

        UserSession.getInstance().setAccountState(1);
        CouponListActivity list = Robolectric.setupActivity(CouponListActivity.class);
        RecyclerView coupons = (RecyclerView) list.findViewById(R.id.list_view);
        until(() -> coupons.getAdapter().getItemCount() > 1);
        assertEquals(View.GONE, list.findViewById(R.id.empty_container).getVisibility());
        assertTrue(list.findViewById(R.id.widget_title_bar_right_text).isShown());

        // 立即使用 opens the trading screen of the coupon's product, once the product list is loaded
        ListResponse<GroupProduct> products = new Gson().fromJson(HttpRequestRunnable.post(
                ApiConfig.buildUrl("/market/info/get-contract-lists"), new ArrayList<NameValuePair>()),
                new TypeToken<ListResponse<GroupProduct>>() {
                }.getType());
        ProductListHolder.getInstance().loadFromGroups(products.getData());
        until(() -> coupons.findViewHolderForAdapterPosition(0) != null);
        coupons.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(GoldHoldingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsKeepsTheAreaSwitchHiddenAndLogsOut() throws Exception {
        state.answerFeedback(state.addFeedback(user, "入金到账慢", "2026-12-16 11:00:00"), "已处理", "2026-12-16 12:00:00");
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertTrue(activity.findViewById(R.id.title_bar).getTop() < activity.findViewById(R.id.btn_logout).getTop());
        assertFalse(activity.findViewById(R.id.area_choice).isShown());
        assertTrue(activity.findViewById(R.id.layout_feedback).isShown());
        // the unread reply's dot shows, with its image, in the 反馈 row
        ImageView dot = activity.findViewById(R.id.iv_found_feedback_round);
        until(dot::isShown);
        assertNotNull(dot.getDrawable());
        assertEquals(activity.findViewById(R.id.layout_feedback), dot.getParent());
        activity.findViewById(R.id.btn_logout).performClick();
        confirmDialog();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());

        SettingsActivity loggedOut = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(loggedOut.findViewById(R.id.btn_logout).isShown());
        assertFalse(loggedOut.findViewById(R.id.layout_feedback).isShown());
        assertFalse(loggedOut.findViewById(R.id.current_status).isShown());
    }

    @Test
    public void aboutShowsTheVersionTheChannelOnTheFifthAndTenthTapAndDials() throws Exception {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(((TextView) activity.findViewById(R.id.tv_version)).getText().toString().startsWith("版本号：V"));
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.layout_head).performClick();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().matches("渠道名：.+"));
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.layout_head).performClick();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().matches("渠道号：.+"));

        // the user grants what the manifest asks for, as the phone does
        shadowOf(activity.getApplication()).grantPermissions(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        activity.findViewById(R.id.item_phone).performClick();
        assertEquals(android.content.Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void repliesListShowsTheAnswerOnlyWhereThereIsOne() throws Exception {
        state.addFeedback(user, "希望增加夜盘品种", "2026-12-16 10:00:00");
        state.answerFeedback(state.addFeedback(user, "入金到账慢", "2026-12-16 11:00:00"), "已处理", "2026-12-16 12:00:00");
        ReplyRecordActivity activity = Robolectric.setupActivity(ReplyRecordActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        until(() -> list.getAdapter().getCount() >= 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        boolean answered = false;
        boolean unanswered = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item == null) {
                continue;
            }
            View row = list.getAdapter().getView(i, null, list);
            String content = ((TextView) row.findViewById(R.id.tv_user_feedbook)).getText().toString();
            boolean shown = visibleIn(row, row.findViewById(R.id.tv_customer_reply));
            if (content.equals("入金到账慢")) {
                answered = shown && "已处理".equals(((TextView) row.findViewById(R.id.tv_customer_reply)).getText().toString());
            } else {
                unanswered = !shown;
            }
        }
        assertTrue(answered);
        assertTrue(unanswered);
    }
}
