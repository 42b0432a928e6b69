/*
 * Drives the app's shell flows under Robolectric: first launch, the main screen's tabs, a pushed
 * message, the crash prompt, registration, login and logout on the account tab, and forced
 * updates. Each test gets its own backend from BackendTestSupport and a cleared UserSession. The
 * test builds activities itself and reads the application shadow's queue of started intents to
 * check where each screen leads. Each intent it takes is passed into the next buildActivity, so
 * that screen gets the same extras. Waits go through until, which fails the test when its
 * condition never holds.
 */
package com.talrivex.magnifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.widget.HorizontalListView;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.SetPasswordActivity;
import com.talrivex.magnifier.activity.found.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.guide.GuideActivity;
import com.talrivex.magnifier.activity.guide.SplashActivity;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.service.DownloadService;
import com.talrivex.stub.backend.Backend;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The start chain, the main screen's tabs, the push popup, the crash prompt and the update check,
 * against the backend stand-in (the forced re-login is BaseActivityReloginTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Set in startBackend and stopped in stopBackend. Tests seed or change data through getState,
     * and build URLs from getPort.
     */
    private Backend backend;
    /**
     * The shared Robolectric application. Its shadow records every activity and service start that
     * next and the update test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        backend = BackendTestSupport.start();
        // Cleared so that a login from an earlier test cannot leak in. The tabs test expects the
        // account tab to show its logged-out text.
        UserSession.getInstance().clearSession();
    }

    @After
    public void stopBackend() {
        ProgressDialog.dismissProgress();  // its one dialog must not outlive this test's activities
        // Runs after the progress dialog is dismissed, so nothing is still shown when the backend
        // goes away.
        backend.stop();
    }

    /** Lets replies arrive and the clock run until done holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // assertTrue turns a wait that runs out into a test failure rather than a silent pass. The
        // two numbers are handed to runUntil unchanged.
        assertTrue(BackendTestSupport.runUntil(15000, 100, done));
    }

    private Intent next(Class<? extends Activity> expected) throws InterruptedException {
        // peek only looks, so the loop waits without taking anything off the queue.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so each call to next takes exactly one start.
        // Calls must follow the order in which the screens start things, or the class check below
        // fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The dialog-styled activity takes most of the screen's width and shows both its buttons whole. */
    private void assertUsableDialog(Activity dialog) {
        // Doubling the width means more than half the screen. On a 480-pixel-wide display the
        // window must be wider than 240 pixels.
        assertTrue(dialog.getWindow().getDecorView().getWidth() * 2 > app.getResources().getDisplayMetrics().widthPixels);
        for (int id : new int[] {R.id.btn_positive, R.id.btn_negative}) {
            Rect shown = new Rect();
            // getGlobalVisibleRect is false for a view that is not visible on screen. Comparing
            // the visible height with the full height also catches a button that the window cuts
            // off.
            assertTrue(dialog.findViewById(id).getGlobalVisibleRect(shown) && shown.height() == dialog.findViewById(id).getHeight());
        }
        assertTrue(dialog.findViewById(R.id.hint).getTop() < dialog.findViewById(R.id.message).getTop());  // its title first
    }

    private static void logIn() throws InterruptedException {
        // setup takes the screen through create, start and resume, so its fields exist before they
        // are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes itself after a successful reply. The account must already
        // exist in the backend state, so callers register it first.
        until(login::isFinishing);
    }

    @Test
    public void firstLaunchShowsTheGuideOnceThenSplashLeadsToMain() throws Exception {
        // LaunchActivity's start is taken by the first next call. The intent it returns is fed to
        // SplashActivity.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class, next(SplashActivity.class)).setup();
        // On the first launch the splash must lead to the guide, and the guide's button must lead
        // to the main screen.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(GuideActivity.class)).setup().get();
        guide.findViewById(R.id.btn_guide).performClick();
        next(MainActivity.class);

        // A second splash, built in the same application after the guide was passed, must go
        // straight to MainActivity. This proves the first-launch state is remembered.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(MainActivity.class);
    }

    @Test
    public void tabsShowHallQuotesProductsDiscoveryAndLoggedOutAccountAndBackAsksToExit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.atv_main_ViewPager_pager);
        HorizontalListView hot = (HorizontalListView) main.findViewById(R.id.hot_product);
        // The hot-product list fills from backend replies. The count of 3 depends on the data the
        // backend serves, and clicks wait until it has arrived.
        until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 3);

        main.findViewById(R.id.tv_information).performClick();
        // Page indices follow the tab order: information is page 1 and account is page 3.
        assertEquals(1, pager.getCurrentItem());
        // The product list may not exist until its page has been created, so it is checked for
        // null before its adapter is read.
        until(() -> main.findViewById(R.id.elv_product) != null && ((ExpandableListView) main
                .findViewById(R.id.elv_product)).getExpandableListAdapter().getGroupCount() > 0);

        main.findViewById(R.id.tv_discovery).performClick();
        // A drawable on the new-message icon shows that the system-message row marks an unread
        // message.
        assertNotNull(((ImageView) main.findViewById(R.id.found_system_message).findViewById(R.id.iv_new_message)).getDrawable());
        main.findViewById(R.id.found_system_message).performClick();
        next(SysMsgInfoActivity.class);

        main.findViewById(R.id.tv_account).performClick();
        assertEquals(3, pager.getCurrentItem());
        // The session was cleared in startBackend, so the account tab shows its prompt for
        // logged-out users.
        assertTrue(((TextView) main.findViewById(R.id.account_nick_unlogin)).getText().toString().contains("请先登录"));

        main.onBackPressed();
        // Back does not finish at once. It opens a confirm dialog, and only its positive button
        // finishes the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushedMessageOpensThePopupThatOpensTheSystemMessage() throws Exception {
        UMessage message = new UMessage();
        message.title = "系统消息";
        message.text = "系统升级通知";
        // These extras pick the system-message kind and the message the popup later opens.
        message.extra.put("message_type", "1");
        message.extra.put("messageId", "1");
        // Handing the message to PushAgent must end with PushPopupActivity being started.
        PushAgent.getInstance(app).deliverCustomMessage(message);
        Intent popup = next(PushPopupActivity.class);
        Activity shown = Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get();
        assertUsableDialog(shown);
        // The popup's positive button must lead on to SysMsgInfoActivity.
        shown.findViewById(R.id.btn_positive).performClick();
        next(SysMsgInfoActivity.class);
    }

    @Test
    public void uncaughtExceptionAsksToSendTheCrashLog() throws Exception {
        // The installed default handler is called directly with a new exception instead of
        // throwing one, so the test thread keeps running. The handler must start
        // WarningDialogActivity.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        Activity prompt = Robolectric.buildActivity(WarningDialogActivity.class, next(WarningDialogActivity.class)).setup().get();
        // Runs work posted to the main looper during setup before the dialog's sizes are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertUsableDialog(prompt);
        prompt.findViewById(R.id.btn_negative).performClick();
        // The negative button may finish the prompt only after further work, so the test waits
        // rather than asserting at once.
        until(prompt::isFinishing);
    }

    @Test
    public void forcedUpdateDownloadsThePackageTheBackendServes() throws Exception {
        // External storage is reported as mounted before the update flow starts the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The package URL points at this test's own backend port, so the download is served by the
        // backend started in startBackend.
        backend.getState().setRelease("2.0.0", "2.0.0", "http://127.0.0.1:" + backend.getPort() + "/download/app.apk", "修复问题");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The update dialog appears only after the version reply arrives. The test waits until a
        // dialog with a positive button exists.
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive) != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_title).getTop()
                < ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_log).getTop());
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        // Finds the started service whose intent carries apk_url. get() throws when there is none,
        // which fails the test.
        Intent download = shadowOf(app).getAllStartedServices().stream().filter(started -> started.hasExtra("apk_url")).findFirst().get();
        // Robolectric does not run started services by itself. The test builds DownloadService
        // with that intent and delivers a single start command, with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // Progress is read from the update dialog's text. The test ends once it shows the fully
        // downloaded message.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.widget_update_percent) != null
                && "已下载 100%".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_update_percent)).getText().toString()));
    }

    @Test
    public void registeringReturnsToTheRunningMainWhichShowsTheRegisteredDialog() throws Exception {
        Intent start = new Intent(app, SetPasswordActivity.class).putExtra("PHONE_NUMBER", "13800000001")
                .putExtra("AUTH_CODE", backend.getState().issueSmsCode("reg", "13800000001"));
        SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class, start).setup().get();
        EditText password = (EditText) setPassword.findViewById(R.id.et_password);
        EditText again = (EditText) setPassword.findViewById(R.id.et_re_password);
        // Both password fields must mask what is typed.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(again.getTransformationMethod() instanceof PasswordTransformationMethod);
        password.setText("abc123");
        again.setText("abc123");
        setPassword.findViewById(R.id.confirm).performClick();

        Intent back = next(MainActivity.class);
        // the system hands this intent to the running main screen when it is not a standard activity
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0).launchMode);
        // A freshly built MainActivity receives the returned intent through newIntent. This stands
        // in for the running single-task main screen being handed it.
        Robolectric.buildActivity(MainActivity.class).setup().newIntent(back);
        // The dialog message is read as text and compared with the expected registration message.
        assertEquals("注册成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message)).getText().toString());
    }

    @Test
    public void loggedInAccountShowsOneCashStateAndLogoutAgainAfterTheNextLogin() throws Exception {
        // The account must exist before logIn. Its password is stored through Util.encodePassword,
        // as in LoginActivityTest.
        backend.getState().register("13800000001", Util.encodePassword("abc123"));
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_account).performClick();
        TextView logout = (TextView) main.findViewById(R.id.btn_logout);
        // Account data arrives from the backend after the tab opens. Until the account has a cash
        // account, only the no-cash layout and the logout button may show.
        until(() -> main.findViewById(R.id.no_account_cash_ll).isShown() && logout.isShown());
        assertTrue(!main.findViewById(R.id.account_cash_ll).isShown());
        assertEquals("退出登录", logout.getText().toString());

        logout.performClick();
        // Logging out asks first. Its positive button must hide the logout button straight away.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        assertTrue(!logout.isShown());
        // The screen is paused while the backend state changes and the user logs in again.
        // Resuming must then refresh the account view.
        controller.pause();
        // Marks the cash account as opened directly in the backend's user record. After the second
        // login only the cash layout may show.
        backend.getState().userByTele("13800000001").cashAccountOpened = true;
        logIn();
        controller.resume();
        until(() -> main.findViewById(R.id.account_cash_ll).isShown() && logout.isShown());
        assertTrue(!main.findViewById(R.id.no_account_cash_ll).isShown());
        controller.pause().stop().destroy();  // its window must not take late quotes into the next test
    }

    @Test
    public void forcedUpdateRefusedExitsTheApp() throws Exception {
        // The package URL is never fetched here, because the test refuses the update.
        backend.getState().setRelease("2.0.0", "2.0.0", "http://127.0.0.1/app.apk", "修复问题");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_log) != null);
        // The update log shown must be the exact text the release was given.
        assertEquals("修复问题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_log)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_negative).performClick();
        // Refusing a forced update must finish the main screen.
        assertTrue(main.isFinishing());
    }
}
