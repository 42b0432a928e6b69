package com.talrivex.magnifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.miberio.magnifier.widget.HorizontalListView;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.found.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.guide.GuideActivity;
import com.talrivex.magnifier.activity.guide.SplashActivity;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.controller.UserSession;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The start chain, the main screen's tabs, the push popup, the crash prompt and the update check,
 * against the backend stand-in (the forced re-login is BaseActivityReloginTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        backend = BackendTestSupport.start();
        UserSession.getInstance().clearSession();
    }

    @After
    public void stopBackend() {
        ProgressDialog.dismissProgress();  // its one dialog must not outlive this test's activities
        backend.stop();
    }

    /** Lets replies arrive and the clock run until done holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        assertTrue(BackendTestSupport.runUntil(15000, 100, done));
    }

    private Intent next(Class<? extends Activity> expected) throws InterruptedException {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void j1to3FirstLaunchShowsTheGuideOnceThenSplashLeadsToMain() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class, next(SplashActivity.class)).setup();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(GuideActivity.class)).setup().get();
        guide.findViewById(R.id.btn_guide).performClick();
        next(MainActivity.class);

        Robolectric.buildActivity(SplashActivity.class).setup();
        next(MainActivity.class);
    }

    @Test
    public void j4to8TabsShowHallQuotesProductsDiscoveryAndLoggedOutAccountAndBackAsksToExit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.atv_main_ViewPager_pager);
        HorizontalListView hot = (HorizontalListView) main.findViewById(R.id.hot_product);
        until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 3);

        main.findViewById(R.id.tv_information).performClick();
        assertEquals(1, pager.getCurrentItem());
        until(() -> main.findViewById(R.id.elv_product) != null && ((ExpandableListView) main
                .findViewById(R.id.elv_product)).getExpandableListAdapter().getGroupCount() > 0);

        main.findViewById(R.id.tv_discovery).performClick();
        main.findViewById(R.id.found_system_message).performClick();
        next(SysMsgInfoActivity.class);

        main.findViewById(R.id.tv_account).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(((TextView) main.findViewById(R.id.account_nick_unlogin)).getText().toString().contains("请先登录"));

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void j9PushedMessageOpensThePopupThatOpensTheSystemMessage() throws Exception {
        UMessage message = new UMessage();
        message.title = "系统消息";
        message.text = "系统升级通知";
        message.extra.put("message_type", "1");
        message.extra.put("messageId", "1");
        PushAgent.getInstance(app).deliverCustomMessage(message);
        Intent popup = next(PushPopupActivity.class);
        Activity shown = Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get();
        shown.findViewById(R.id.btn_positive).performClick();
        next(SysMsgInfoActivity.class);
    }

    @Test
    public void j10UncaughtExceptionAsksToSendTheCrashLog() throws Exception {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        next(WarningDialogActivity.class);
    }

    @Test
    public void j11ForcedUpdateRefusedExitsTheApp() throws Exception {
        backend.getState().setRelease("2.0.0", "2.0.0", "http://127.0.0.1/app.apk", "修复问题");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_log) != null);
        assertEquals("修复问题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_log)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_negative).performClick();
        assertTrue(main.isFinishing());
    }
}
