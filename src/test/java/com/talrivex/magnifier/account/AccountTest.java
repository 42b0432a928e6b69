/*
 * Drives SMS registration and the staff password check through the same request classes the
 * screens use, against a backend started fresh for each test. SmsRequest replies come back through
 * Volley into Reply, and form posts go through HttpServiceHelper with a main-looper Handler. Both
 * paths block in await until a value lands in an AtomicReference. Tests also use the backend's
 * State directly to issue SMS codes and create users without HTTP.
 */
package com.talrivex.magnifier.account;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.miberio.magnifier.utils.Util;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.model.newmodel.Response;
import cn.bvin.lib.module.net.volley.RequestManager;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.presenter.SmsRequest;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.State;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Register by SMS code and the staff password check, sent as the screens send them, against the
 * backend stand-in (the screens' own jobs are in AccountScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The backend's shared state, used to issue codes and create users directly instead of over
     * HTTP.
     */
    private Backend backend;
    private State state;

    @Before
    public void startBackend() {
        backend = BackendTestSupport.start();
        state = backend.getState();
    }

    @After
    public void stopBackend() {
        // Stops the backend after every test, so the next test starts on a new backend and a new
        // State.
        backend.stop();
    }

    /**
     * Waits until the reference holds a non-null value and then returns it, so a reply must set
     * something non-null for the wait to end.
     */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        BackendTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Puts either the parsed reply or the VolleyError into the same reference, so a caller learns
     * of a failure only when its cast of the result fails.
     */
    private static class Reply<T> implements Listener<T>, ErrorListener {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onResponse(T response) {
            result.set(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            result.set(error);
        }
    }

    private Response<String> sms(SmsRequest request) throws InterruptedException {
        Reply<Response<String>> reply = new Reply<>();
        RequestManager.addRequest(request.build(reply));
        // A VolleyError stored by Reply fails the test here with a ClassCastException, not with an
        // assertion message.
        return (Response<String>) await(reply.result);
    }

    /** Sends a form through the screens' helper and returns the raw JSON reply. */
    private String post(String path, String... keyValues) throws InterruptedException {
        List<BasicNameValuePair> params = new ArrayList<>();
        // Arguments alternate key, value; an odd count throws at keyValues[i + 1] for the last
        // key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        final AtomicReference<String> body = new AtomicReference<>();
        new HttpServiceHelper().sendRequest(path, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message with what 1 carries the body; any other message stores the text
                // "failed", so the wait still ends instead of waiting on a null.
                body.set(msg.what == 1 ? (String) msg.obj : "failed");
            }
        });
        return await(body);
    }

    private static int code(String json) {
        return Integer.parseInt(Util.getJsonValue(json, "code"));
    }

    @Test
    public void registerWithSmsCodeThenNumberIsTaken() throws Exception {
        // The first request for a free number must succeed, but it does not hand the code to the
        // test, so the made-up code "x" is refused with 400 and State then issues a real one.
        assertEquals(200, sms(new SmsRequest("/user/sms/getRegCode", "13800000001")).getCode().intValue());
        String wrong = post("/user/register", "tele", "13800000001", "authCode", "x", "password", "abc123");
        assertEquals(400, code(wrong));
        String code = state.issueSmsCode("reg", "13800000001");
        String registered = post("/user/register", "tele", "13800000001", "authCode", code, "password", "abc123");
        assertEquals(200, code(registered));
        // The registered phone sits three levels deep in the reply: data, then userInfo, then
        // tele.
        assertEquals("13800000001", Util.getJsonValue(Util.getJsonValue(Util.getJsonValue(registered, "data"), "userInfo"), "tele"));

        // Asking for a registration code again, now that the number belongs to a user, is expected
        // to give 407.
        Response<String> again = sms(new SmsRequest("/user/sms/getRegCode", "13800000001"));
        assertEquals(407, again.getCode().intValue());
    }

    @Test
    public void staffCheckTakesTheUpperCaseDigest() throws Exception {
        // The user is created and logged in on State directly; only the check goes over HTTP,
        // carrying the encodePassword digest of abc123 in upper case.
        state.register("13800000004", "abc123");
        String token = state.login("13800000004", "abc123");
        assertEquals(200, code(post("/user/user/check", "token", token, "password", Util.encodePassword("abc123").toUpperCase())));
    }
}
