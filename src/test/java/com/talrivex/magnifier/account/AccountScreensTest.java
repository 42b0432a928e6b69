/*
 * Drives the account screens through clicks and typed text against a local Backend on a free port,
 * then checks both what the screens show and what reached the backend's State. Each test begins
 * logged in as one freshly registered user and ends with the backend stopped. Screens run on
 * Robolectric's main looper while HTTP replies arrive on other threads, so after each action the
 * tests wait with until. A screen that another one starts is built from the intent it recorded,
 * through next.
 */
package com.talrivex.magnifier.account;

import static com.talrivex.magnifier.BackendTestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.AboutActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.miberio.magnifier.ui.fragment.user.AccountFragment;
import com.talrivex.magnifier.activity.ReplyRecordActivity;
import com.talrivex.magnifier.activity.SettingsActivity;
import com.talrivex.magnifier.activity.account.CouponListActivity;
import com.talrivex.magnifier.activity.account.ExchangeCouponActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.SetPasswordActivity;
import com.talrivex.magnifier.activity.account.finance.BalanceActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeNicknameActivity;
import com.talrivex.magnifier.activity.account.profile.ChangePwdActivity;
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
import com.yalantis.ucrop.UCrop;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The account screens as a user works them, against the backend stand-in: the account tab's
 * profile row, finding the password by SMS, binding a phone, changing the password, the portrait,
 * nickname, signature, real name, coupons and redeeming, settings and log
 * out, about and the feedback replies.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * One backend per test: startBackendAndLogIn replaces it and stopBackend stops it.
     */
    private Backend backend;
    /**
     * The backend's data, edited directly to set up a case and read back to see what the app sent.
     */
    private State state;
    /**
     * The user registered for this test, phone 13800000001 with password abc123.
     */
    private State.User user;

    @Before
    public void startBackendAndLogIn() throws Exception {
        // Also points ApiConfig at the new port, so every request the app makes in this test
        // reaches this backend.
        backend = BackendTestSupport.start();
        state = backend.getState();
        user = state.register("13800000001", "abc123");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("loginName", "13800000001"));
        // The password goes out hashed, as the login screen sends it.
        params.add(new BasicNameValuePair("password", Util.encodePassword("abc123")));
        Response<LoginModel> login = new Gson().fromJson(
                HttpRequestRunnable.post(ApiConfig.buildUrl("/user/login"), params),
                new TypeToken<Response<LoginModel>>() {
                }.getType());
        // UserSession is a process-wide singleton, so storing the login here makes every screen
        // built afterwards start logged in as this user.
        UserSession.getInstance().updateUser(login.getData());
    }

    @After
    public void stopBackend() {
        // the app's one loading dialog is static: close it while its activity still lives
        ProgressDialog.dismissProgress();
        // The next test starts a new backend on a new free port.
        backend.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    private static void until(BooleanSupplier condition) throws Exception {
        // Waits up to 15 seconds of real time, then fails with "timed out".
        BackendTestSupport.await(condition);
    }

    /**
     * setText fires the field's text watchers, so buttons that enable on input react as if the
     * user had typed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void confirmDialog() {
        // Fails at once if no dialog has been shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.widget_dialog_positive).performClick();
    }

    /** The view and every parent up to the row are visible. */
    private static boolean visibleIn(View row, View view) {
        // The view must lie inside row, or the walk runs past the top of the tree; row's own
        // visibility is not checked.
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
        // Saving sends the signature to the backend; the wait ends once the reply has updated the
        // session.
        activity.findViewById(R.id.btn_save).performClick();
        until(() -> "稳健投资".equals(UserSession.getInstance().getPersonSign()));
        assertEquals("稳健投资", user.personSign);
        // A freshly built profile reads the signature from the session.
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("稳健投资", ((TextView) profile.findViewById(R.id.tv_signature)).getText().toString());
    }

    @Test
    public void accountTabOpensTheProfileWithoutUnboundRows() throws Exception {
        // State is locked while its fields change, since the backend reads it from its own
        // threads.
        synchronized (state) {
            user.realName = "张三";
            user.idCard = "11010119900307123X";
        }
        new AccountFragment().setUserVisibleHint(true);  // a pager may mark the page visible before its view exists
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shell.get();
        // Opens the account tab, then the row that leads to the profile.
        main.findViewById(R.id.tv_account).performClick();
        main.findViewById(R.id.item_twelve).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the work the profile posted to the main looper before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.tv_phone_status, R.id.tv_real_name_status}) {
            TextView row = (TextView) profile.findViewById(id);
            // Neither row's text nor hint may contain 未, the mark this test treats as not bound.
            assertFalse(row.getText() + " " + row.getHint(), (row.getText() + " " + row.getHint()).contains("未"));
        }
        shell.pause().stop().destroy();  // its window must not take late quotes into the next test
    }

    /** The screen the given one starts, once it has started it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The click may start the screen only after a reply; peek leaves the intent in place for
        // BackendTestSupport.next, which takes it and checks its class.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return BackendTestSupport.next(from, type);
    }

    /** The verify screen asks for the code; the user types the one the SMS brings. */
    private void enterSmsCode(RegisterActivity screen, String purpose, String tele) throws Exception {
        screen.findViewById(R.id.btn_get_verify_code).performClick();
        // The button turns disabled once the code request succeeds, so by then the code exists in
        // State.
        until(() -> !screen.findViewById(R.id.btn_get_verify_code).isEnabled());
        // The code is read from State by purpose and phone, as the user would read it from the
        // SMS.
        type(screen, R.id.et_verify_code, state.smsCode(purpose, tele));
        // Typing the code must enable the submit button.
        assertTrue(screen.findViewById(R.id.btn_reg).isEnabled());
        screen.findViewById(R.id.btn_reg).performClick();
    }

    private static void setPassword(SetPasswordActivity screen, String password) {
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_re_password, password);
        screen.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndOnlyTheNewOneLogsIn() throws Exception {
        // Flow: type the phone on login, tap forget password, verify by SMS with purpose findPwd,
        // then set the new password.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_login_name, "13800000001");
        login.findViewById(R.id.tv_forget_password).performClick();
        RegisterActivity verify = next(login, RegisterActivity.class);
        enterSmsCode(verify, "findPwd", "13800000001");
        setPassword(next(verify, SetPasswordActivity.class), "xyz789");
        // The success dialog is the sign that the reset reply has arrived.
        until(() -> "重置成功，请妥善保管".equals(dialogMessage()));
        // Afterwards only the new password's hash matches; the old one no longer does.
        assertTrue(state.passwordMatches(user, Util.encodePassword("xyz789")));
        assertFalse(state.passwordMatches(user, Util.encodePassword("abc123")));
    }

    @Test
    public void userWithoutPhoneBindsOneFromWithdrawAndTheProfileShowsIt() throws Exception {
        // A blank phone with an opened cash account sends withdraw to phone binding.
        synchronized (state) {
            user.tele = "";
            user.cashAccountOpened = true;
        }
        // Opened with the isOpenCash extra; the controller is kept so the profile can be paused
        // and later handed the new intent.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("isOpenCash", true)).setup();
        ProfileActivity profile = controller.get();
        profile.findViewById(R.id.layout_open_cash).performClick();
        BalanceActivity balance = next(profile, BalanceActivity.class);
        controller.pause().stop();  // the balance screen covers the profile
        // the balance page's own checks are back (a tap while they run is dropped)
        until(() -> UserSession.getInstance().getTelephoneCheck() != null
                && UserSession.getInstance().getUsernameCheck() != null && UserSession.getInstance().getBankCardCheck() != null);
        // The tap counts only once the three checks are in the session, hence the wait before it.
        balance.findViewById(R.id.withdraw).performClick();
        RegisterActivity bind = next(balance, RegisterActivity.class);
        type(bind, R.id.et_phone_number, "13900000003");
        // The bind code is looked up for the new phone number, since the user has no phone yet.
        enterSmsCode(bind, "bind", "13900000003");
        SetPasswordActivity password = next(bind, SetPasswordActivity.class);
        setPassword(password, "abc456");
        // Setting the password starts the next screen; its intent is what goes back to the
        // profile.
        until(() -> shadowOf(password).peekNextStartedActivity() != null);
        // the system hands the update to the profile below when it is not a standard activity
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, profile.getPackageManager()
                .getActivityInfo(new ComponentName(profile, ProfileActivity.class), 0).launchMode);
        // newIntent hands that intent to the existing profile, as single-top launch does, and
        // restart and resume bring the profile back to the front.
        controller.newIntent(shadowOf(password).getNextStartedActivity()).restart().resume();
        TextView phone = (TextView) profile.findViewById(R.id.tv_phone_status);
        // The phone is shown masked: 13900000003 keeps 139 and 0003 with four stars between; the
        // wait also covers the loading dialog closing before teardown.
        until(() -> "139****0003".equals(phone.getText().toString()) && !ProgressDialog.isShowing());
        // The backend stored the new phone for the user.
        assertEquals("13900000003", user.tele);
    }

    @Test
    public void changePasswordRefusesAWrongOldOneThenEndsTheSessionAndOpensLogin() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("showOther", true)).setup().get();
        profile.findViewById(R.id.layout_clickable).performClick();
        ChangePwdActivity change = next(profile, ChangePwdActivity.class);
        // The old password is wrong; both new fields agree.
        type(change, R.id.edittext_old_pwd, "bad123");
        type(change, R.id.edittext_new_pwd, "abc456");
        type(change, R.id.edittext_re_new_pwd, "abc456");
        change.findViewById(R.id.btn_confirm).performClick();
        // The backend's refusal shows as a toast and leaves the session logged in.
        until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserSession.getInstance().isLoggedIn());
        // Only the old field is corrected; the new fields still hold abc456.
        type(change, R.id.edittext_old_pwd, "abc123");
        change.findViewById(R.id.btn_confirm).performClick();
        until(change::isFinishing);
        // A successful change ends the session and starts the login screen as the change screen
        // finishes.
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // The reset test checks hashes through passwordMatches; this one compares the user's
        // password field with the plain text.
        assertEquals("abc456", user.password);
    }

    @Test
    public void pickedPortraitIsUploadedAndShown() throws Exception {
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        // The portrait row opens a popup whose pick-photo item starts the gallery for a result.
        profile.findViewById(R.id.layout_account).performClick();
        shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.widget_photo_pick).performClick();
        // the gallery hands back a photo, then the crop screen its square
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(photo(Uri.fromFile(new File(profile.getCacheDir(), "picked.png")))));
        // Handing back the gallery photo makes the profile start the crop screen with an output
        // URI it chose.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop's output file is written first so the returned URI points at a real PNG.
        Uri cropped = photo(crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        ImageView portrait = (ImageView) profile.findViewById(R.id.iv_head_portrait);
        // the image loader hands its result over after a short delay on the phone's clock
        assertTrue(BackendTestSupport.runUntil(15000, 100, () -> portrait.getDrawable() instanceof BitmapDrawable));
        // The upload reached the backend, which recorded a non-empty picture path.
        assertFalse(user.headPicture.isEmpty());
        // The session holds the same path the backend recorded.
        assertEquals(user.headPicture, UserSession.getInstance().getHeadPicturePath());
    }

    private static Uri photo(Uri file) throws Exception {
        // The URI's path receives an 8x8 PNG; try-with-resources closes the stream before the URI
        // is returned.
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void nicknameSavedOnItsScreenShowsOnTheProfile() throws Exception {
        // The controller is kept so the profile can be paused and resumed after the nickname
        // screen closes, then checked for the new name.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        controller.get().findViewById(R.id.layout_nick_name).performClick();
        ChangeNicknameActivity nick = next(controller.get(), ChangeNicknameActivity.class);
        type(nick, R.id.editText_nick, "股市新手");
        // The title bar's right-hand text is the save action.
        nick.findViewById(R.id.widget_title_bar_right_text).performClick();
        until(() -> "昵称修改成功".equals(dialogMessage()));
        // Confirming the success dialog closes the nickname screen.
        confirmDialog();
        assertTrue(nick.isFinishing());
        // Pausing and resuming the profile mimics coming back to it.
        controller.pause().resume();
        TextView shown = (TextView) controller.get().findViewById(R.id.tv_nick_name);
        until(() -> "股市新手".equals(shown.getText().toString()));
        assertEquals("股市新手", user.nickName);
    }

    @Test
    public void realNameConfirmShowsTheResult() throws Exception {
        VerifyRealnameActivity activity = Robolectric.setupActivity(VerifyRealnameActivity.class);
        View confirm = activity.findViewById(R.id.btn_confirm);
        type(activity, R.id.edittext_realname, "张三");
        // A 16-character id keeps confirm disabled; the 18-character one ending in X enables it.
        type(activity, R.id.edittext_id, "1101011990030712");
        assertFalse(confirm.isEnabled());
        type(activity, R.id.edittext_id, "11010119900307123X");
        confirm.performClick();
        // After the reply the form hides and a result panel shows the name.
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
        // Waits for a dialog that has a message view, not merely for any dialog to be the latest.
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message) != null);
        assertEquals("兑换码无效或已被使用", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.widget_dialog_message)).getText().toString());
        confirmDialog();
        // The welcome code typed in lower case is still accepted.
        type(exchange, R.id.edit_text, State.WELCOME_COUPON_CODE.toLowerCase());
        exchange.findViewById(R.id.confirm).performClick();
        until(exchange::isFinishing);
        // The screen finishes with RESULT_OK for whichever screen opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());

        UserSession.getInstance().setAccountState(1);
        CouponListActivity list = Robolectric.setupActivity(CouponListActivity.class);
        RecyclerView coupons = (RecyclerView) list.findViewById(R.id.list_view);
        until(() -> coupons.getAdapter().getItemCount() > 1);
        // With coupons present the empty view is gone and the title bar's right text shows.
        assertEquals(View.GONE, list.findViewById(R.id.empty_container).getVisibility());
        assertTrue(list.findViewById(R.id.widget_title_bar_right_text).isShown());

        // 立即使用 opens the trading screen of the coupon's product, once the product list is loaded
        ListResponse<GroupProduct> products = new Gson().fromJson(HttpRequestRunnable.post(
                ApiConfig.buildUrl("/market/info/get-contract-lists"), new ArrayList<NameValuePair>()),
                new TypeToken<ListResponse<GroupProduct>>() {
                }.getType());
        // The coupon row needs the product list in ProductListHolder to find its trading screen,
        // so it is fetched straight from the backend here.
        ProductListHolder.getInstance().loadFromGroups(products.getData());
        until(() -> coupons.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first coupon row opens GoldHoldingActivity.
        coupons.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(GoldHoldingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsKeepsTheAreaSwitchHiddenAndLogsOut() throws Exception {
        // One answered feedback gives the user an unread reply, which shows as the dot.
        state.answerFeedback(state.addFeedback(user, "入金到账慢", "2026-12-16 11:00:00"), "已处理", "2026-12-16 12:00:00");
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The title bar is laid out above the logout button.
        assertTrue(activity.findViewById(R.id.title_bar).getTop() < activity.findViewById(R.id.btn_logout).getTop());
        assertFalse(activity.findViewById(R.id.area_choice).isShown());
        assertTrue(activity.findViewById(R.id.layout_feedback).isShown());
        // the unread reply's dot shows, with its image, in the 反馈 row
        ImageView dot = activity.findViewById(R.id.iv_found_feedback_round);
        until(dot::isShown);
        assertNotNull(dot.getDrawable());
        // The dot sits directly inside the feedback row.
        assertEquals(activity.findViewById(R.id.layout_feedback), dot.getParent());
        UserSession.getInstance().setRealName("张三");  // the next user of this phone doesn't see it
        activity.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation first.
        confirmDialog();
        assertFalse(UserSession.getInstance().isLoggedIn());
        // Logging out clears the session, the real name included.
        assertNull(UserSession.getInstance().getRealName());
        assertTrue(activity.isFinishing());

        // A settings screen opened while logged out hides logout, feedback and the current status.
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
        // Five taps on the header show the channel name; five more, ten in all, show the channel
        // number.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("渠道名：.+"));
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.layout_head).performClick();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().matches("渠道号：.+"));

        // the user grants what the manifest asks for, as the phone does
        shadowOf(activity.getApplication()).grantPermissions(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // With the manifest's permissions granted, the phone row starts a dial intent.
        activity.findViewById(R.id.item_phone).performClick();
        assertEquals(android.content.Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void repliesListShowsTheAnswerOnlyWhereThereIsOne() throws Exception {
        // One question left open and one answered, so the list holds one row of each kind.
        state.addFeedback(user, "希望增加夜盘品种", "2026-12-16 10:00:00");
        state.answerFeedback(state.addFeedback(user, "入金到账慢", "2026-12-16 11:00:00"), "已处理", "2026-12-16 12:00:00");
        ReplyRecordActivity activity = Robolectric.setupActivity(ReplyRecordActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The adapter count includes header and footer views, so the wait is for two items on top
        // of those.
        until(() -> list.getAdapter().getCount() >= 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        boolean answered = false;
        boolean unanswered = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Positions with no item behind them are skipped.
            if (item == null) {
                continue;
            }
            // A fresh row is built for each position, with no recycled view passed in.
            View row = list.getAdapter().getView(i, null, list);
            String content = ((TextView) row.findViewById(R.id.tv_user_feedbook)).getText().toString();
            // The reply view counts as shown only if it and every parent inside the row are
            // visible.
            boolean shown = visibleIn(row, row.findViewById(R.id.tv_customer_reply));
            if (content.equals("入金到账慢")) {
                // The answered row must show its reply, with the text 已处理.
                answered = shown && "已处理".equals(((TextView) row.findViewById(R.id.tv_customer_reply)).getText().toString());
            } else {
                // Any other row must keep the reply hidden.
                unanswered = !shown;
            }
        }
        assertTrue(answered);
        assertTrue(unanswered);
    }
}
