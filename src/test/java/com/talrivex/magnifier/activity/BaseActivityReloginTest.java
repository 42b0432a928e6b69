/*
 * Tests that BaseActivity forces a new login: a relogin broadcast, or coming back after the login
 * expiry window, ends the session and leads to LoginActivity. Each test starts with a user loaded
 * into UserSession from a small LoginModel JSON, runs the bare Screen subclass through
 * Robolectric, and closes any loading dialog afterwards.
 */
package com.talrivex.magnifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The forced re-login: a relogin broadcast or an expired session ends the session and leads to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityReloginTest {

    /**
     * A concrete, empty subclass so BaseActivity's own behavior can run; it is public and static
     * so Robolectric can create it.
     */
    public static class Screen extends BaseActivity<Object> {
    }

    @Before
    public void logIn() {
        AppPrefs.getInstance().setVersionCheckPending(false);
        // Loads a user with phone and token into the session, so the later assertFalse on
        // isLoggedIn shows the session was ended.
        UserSession.getInstance().updateUser(new Gson().fromJson(
                "{\"nickStatus\":1,\"userInfo\":{\"tele\":\"13800000000\"},\"tokenInfo\":{\"token\":\"t1\",\"userSecret\":\"s1\"}}",
                LoginModel.class));
    }

    @After
    public void closeLoading() {
        ProgressDialog.dismissProgress();  // its one dialog must not outlive this test's activities
    }

    @Test
    public void reloginBroadcastClearsSessionAndItsDialogOpensLogin() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        // The broadcast is sent through the activity, not LocalBroadcastManager.
        screen.sendBroadcast(new Intent("com.magnifier.talrivex.action.relogin"));
        // Runs the queued main-looper work so the receiver has ended the session and shown its
        // dialog before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserSession.getInstance().isLoggedIn());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.singe_login),
                ((TextView) dialog.findViewById(R.id.widget_dialog_message)).getText().toString());
        // Clicking the dialog's positive button must start LoginActivity.
        dialog.findViewById(R.id.widget_dialog_positive).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resumingAfterTheExpiryWindowOpensLogin() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        // The screen is stopped before its saved state is rewritten, so the resume below reads the
        // new time.
        controller.pause().stop();
        // Saves a time already 1000 ms past the expiry window, so resuming must count the login as
        // expired.
        AppPrefs.getInstance().saveActivityState(Screen.class.getName(), true,
                System.currentTimeMillis() - AppPrefs.LOGIN_EXPIRY_MILLIS - 1000);

        controller.restart().start().resume();

        assertFalse(UserSession.getInstance().isLoggedIn());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with relogin set to true.
        assertTrue(next.getBooleanExtra("relogin", false));
    }
}
