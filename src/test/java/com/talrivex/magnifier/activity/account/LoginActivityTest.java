/*
 * Checks LoginActivity against a backend started for each test, with UserSession cleared first. A
 * valid typed login must finish the screen and leave a session token that the backend maps to the
 * same phone number. A name that breaks the local rule must show the rule's message, send no
 * request and leave the user logged out.
 */
package com.talrivex.magnifier.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.miberio.magnifier.utils.Util;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The login screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Backend backend;

    @Before
    public void startBackend() {
        backend = BackendTestSupport.start();
        // Ensures isLoggedIn reflects only this test's login.
        UserSession.getInstance().clearSession();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Fills both fields and clicks login, just as a user would. Any rule checks and the request
     * happen inside the click handler.
     */
    private static void login(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private static void runMainFor(long millis, LoginActivity activity) throws InterruptedException {
        // Stops early once the activity finishes, otherwise it spends the whole budget. The result
        // is ignored, so each test asserts its own outcome.
        BackendTestSupport.runUntil(millis, 0, activity::isFinishing);
    }

    @Test
    public void typedAccountAndPasswordLogIn() throws Exception {
        backend.getState().register("13800000000", Util.encodePassword("abc123"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login(activity, "13800000000", "abc123");
        runMainFor(10000, activity);

        assertTrue(activity.isFinishing());
        assertTrue(UserSession.getInstance().isLoggedIn());
        // Resolving the session token through the backend proves the token belongs to the account
        // that was typed, not merely that some token was stored.
        assertEquals(backend.getState().userByToken(UserSession.getInstance().getToken()).tele, "13800000000");
    }

    @Test
    public void nameBreakingTheRuleShowsItsMessageWithoutRequest() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Counts every login request and answers with a failure. A count above zero would show
        // that validation let the request through.
        backend.route("/user/login", call -> {
            requests.incrementAndGet();
            return Reply.fail(406, "用户名或密码错误");
        });
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A three-letter name breaks the length rule that the tip's message names.
        login(activity, "abc", "abc123");
        // Only 300 ms is needed, since the screen should not finish. The time lets any stray
        // request show up in the counter.
        runMainFor(300, activity);

        TextView tip = (TextView) activity.findViewById(R.id.tv_login_tip);
        assertEquals(activity.getString(R.string.login_name_length), tip.getText().toString());
        assertEquals(0, requests.get());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }
}
