package com.talrivex.magnifier.activity.account.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

/**
 * A logged-in user against the backend stand-in on port 0, and waits that let replies arrive.
 */
abstract class MoneyTestBase {

    Backend backend;
    State state;
    State.User user;

    @Before
    public void login() {
        backend = BackendTestSupport.start();
        state = backend.getState();
        user = state.register("13900000001", "secret1");
        UserSession.getInstance().releaseInstance();
        UserSession.getInstance().setToken(state.login("13900000001", "secret1"));
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** A user who passed every pre-withdraw check and holds money. */
    void verifiedUserWith(String amount) {
        user.realName = "张三";
        user.idCard = "110101199001011234";
        user.identityStatus = 1;
        state.bindBankCard(user, "中国工商银行", "6222020200012345678");
        state.deposit(user, new BigDecimal(amount));
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    static void await(String what, BooleanSupplier condition) {
        BackendTestSupport.await(condition);
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, once it has started one. */
    static Intent awaitStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        await("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
