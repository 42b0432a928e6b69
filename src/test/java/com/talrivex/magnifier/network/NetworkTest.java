package com.talrivex.magnifier.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.dto.DFinancy;
import com.miberio.magnifier.network.HttpClient;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.presenter.CountFetcher;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private Backend backend;
    private State.User user;
    private String token;

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        ApiConfig.domain = "127.0.0.1:" + backend.getPort();
        user = backend.getState().register("13800000001", "secret1");
        token = backend.getState().login("13800000001", "secret1");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets the main looper run until the reply has been handed over (or 10 s pass). */
    private static void awaitMain(AtomicReference<?> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply", result.get());
    }

    @Test
    public void requestBuilderReplyReachesListenerOnMainThread() throws Exception {
        backend.getState().giveCoupon(user, new BigDecimal("10"));
        backend.getState().giveCoupon(user, new BigDecimal("20"));
        final AtomicReference<Response<Count>> reply = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        new RequestBuilder<Response<Count>>()
                .url(ApiConfig.buildUrl("/user/coupon/usefulCouponCount"))
                .addParam("token", token)
                .type(new TypeToken<Response<Count>>() {
                }.getType())
                .listener(new Listener<Response<Count>>() {
                    @Override
                    public void onResponse(Response<Count> response) {
                        thread.set(Thread.currentThread());
                        reply.set(response);
                    }
                })
                .errorListener(new SimpleErrorListener())
                .build()
                .send("test");
        awaitMain(reply);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertTrue(reply.get().isSuccess());
        assertEquals(2, reply.get().getData().getCount());
    }

    @Test
    public void countFetcherRequestReachesSuccessHook() throws Exception {
        backend.getState().giveCoupon(user, new BigDecimal("5"));
        final AtomicReference<Response<Count>> reply = new AtomicReference<>();
        final AtomicReference<Request<Response<Count>>> started = new AtomicReference<>();
        new CountFetcher("/user/coupon/usefulCouponCount", token).fetch(new RequestListener<Response<Count>>() {
            @Override
            public void onRequestStart(Request<Response<Count>> request) {
                started.set(request);
            }

            @Override
            public void onRequestSuccess(Response<Count> response) {
                reply.set(response);
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        awaitMain(reply);
        assertNotNull(started.get());
        assertEquals(1, reply.get().getData().getCount());
    }

    @Test
    public void errorReplyReachesFailureHookAsResponseError() throws Exception {
        // A second login replaces the token: the first one is refused by the server.
        backend.getState().login("13800000001", "secret1");
        final AtomicReference<VolleyError> failure = new AtomicReference<>();
        new CountFetcher("/user/coupon/usefulCouponCount", token).fetch(new RequestListener<Response<Count>>() {
            @Override
            public void onRequestStart(Request<Response<Count>> request) {
            }

            @Override
            public void onRequestSuccess(Response<Count> response) {
                throw new AssertionError("expected a failure");
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                failure.set(error);
            }
        });
        awaitMain(failure);
        assertTrue(failure.get() instanceof ResponseError);
        assertEquals(Integer.valueOf(41022), ((ResponseError) failure.get()).getCode());
        assertEquals("登录已失效，请重新登录", failure.get().getMessage());
    }

    @Test
    public void httpClientReplyComesBackOnMainThread() throws Exception {
        backend.getState().deposit(user, new BigDecimal("1000.50"));
        final AtomicReference<DFinancy> reply = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        HttpClient.Builder.create().getFinancy(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DFinancy>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onNext(DFinancy dFinancy) {
                        thread.set(Thread.currentThread());
                        reply.set(dFinancy);
                    }
                });
        awaitMain(reply);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(200, reply.get().getCode());
        assertEquals("1000.50", reply.get().getData().getCurDrawAmt());
    }
}
