package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.quote.QuoteServer;
import com.wellebex.message.interfaces.SessionConfig;
import com.wellebex.message.net.HsSessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The backend stand-in on port 0 with the app pointed at it, and the wait that lets replies arrive. */
public final class BackendTestSupport {

    private BackendTestSupport() {
    }

    /** Starts the backend stand-in on a free port and points ApiConfig at it. */
    public static Backend start() {
        Backend backend = Backend.start(0);
        ApiConfig.domain = "127.0.0.1:" + backend.getPort();
        return backend;
    }

    private static QuoteServer quotes;

    /**
     * The quote server stand-in, one for the run with its table standing still, with the app's quote
     * session pointed at it: that session is one for the process, so a test class that ran before may
     * have pointed it at a server that has stopped.
     */
    public static synchronized QuoteServer quotes() throws Exception {
        if (quotes == null) {
            quotes = new QuoteServer(0);
            quotes.market().stop();
        }
        System.setProperty(H5DataCenter.HOST_PROPERTY, "127.0.0.1:" + quotes.getPort());
        SessionConfig config = HsSessionManager.getSession("h5_quote", RuntimeEnvironment.getApplication()).getConfig();
        config.setHost("127.0.0.1");
        config.setPort(quotes.getPort());
        return quotes;
    }

    /**
     * Runs the main looper, its clock moving stepMillis each round, until the condition holds or
     * millis pass (replies come from other threads); says whether it holds.
     */
    public static boolean runUntil(long millis, long stepMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        boolean holds;
        while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        }
        return holds;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        assertTrue("timed out", runUntil(15000, 0, condition));
    }

    /** The message of the latest message dialog shown, or null. */
    public static String dialogMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = (TextView) shown.get(i).findViewById(R.id.widget_dialog_message);
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** The screen the given one started, built from the intent the app made. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
