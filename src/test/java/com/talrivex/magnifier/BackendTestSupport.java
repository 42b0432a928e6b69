package com.talrivex.magnifier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.stub.backend.Backend;

import java.time.Duration;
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
}
