/*
 * Starts a backend for each test, registers and logs in one user, and keeps the token. The test
 * logs in a second time so the stored token is refused by the server. It then fetches a coupon
 * count through CountFetcher with that token and expects the failure hook to receive a
 * ResponseError with code 41022 and the server's message. awaitMain polls until the listener has
 * stored the error.
 */
package com.talrivex.magnifier.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.presenter.CountFetcher;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.stub.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private Backend backend;
    /**
     * The token from the first login; it goes stale once the test logs in again.
     */
    private String token;

    @Before
    public void startBackend() {
        backend = BackendTestSupport.start();
        backend.getState().register("13800000001", "secret1");
        token = backend.getState().login("13800000001", "secret1");
    }

    @After
    public void stopBackend() {
        // Stopped after every test so each Before starts its own backend.
        backend.stop();
    }

    /** Lets the main looper run until the reply has been handed over. */
    private static void awaitMain(AtomicReference<?> result) throws InterruptedException {
        BackendTestSupport.await(() -> result.get() != null);
    }

    @Test
    public void errorReplyReachesFailureHookAsResponseError() throws Exception {
        // A second login replaces the token: the first one is refused by the server.
        backend.getState().login("13800000001", "secret1");
        // A final holder lets the listener pass the error out to the assertions below.
        final AtomicReference<VolleyError> failure = new AtomicReference<>();
        new CountFetcher("/user/coupon/usefulCouponCount", token).fetch(new RequestListener<Response<Count>>() {
            @Override
            public void onRequestStart(Request<Response<Count>> request) {
            }

            @Override
            public void onRequestSuccess(Response<Count> response) {
                // Reaching the success hook fails the test, since the stale token must be refused.
                throw new AssertionError("expected a failure");
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                failure.set(error);
            }
        });
        awaitMain(failure);
        // The failure must carry the server's code, which a plain VolleyError would not.
        assertTrue(failure.get() instanceof ResponseError);
        assertEquals(Integer.valueOf(41022), ((ResponseError) failure.get()).getCode());
        assertEquals("登录已失效，请重新登录", failure.get().getMessage());
    }
}
