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
 * Register, reset and bind by SMS code, change the password and the profile fields the screens
 * send through HttpServiceHelper (nickname, signature, real name), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Backend backend;
    private State state;

    @Before
    public void startBackend() {
        backend = BackendTestSupport.start();
        state = backend.getState();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        BackendTestSupport.await(() -> result.get() != null);
        return result.get();
    }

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
        return (Response<String>) await(reply.result);
    }

    /** Sends a form through the screens' helper and returns the raw JSON reply. */
    private String post(String path, String... keyValues) throws InterruptedException {
        List<BasicNameValuePair> params = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        final AtomicReference<String> body = new AtomicReference<>();
        new HttpServiceHelper().sendRequest(path, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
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
        assertEquals(200, sms(new SmsRequest("/user/sms/getRegCode", "13800000001")).getCode().intValue());
        String wrong = post("/user/register", "tele", "13800000001", "authCode", "x", "password", "abc123");
        assertEquals(400, code(wrong));
        String code = state.issueSmsCode("reg", "13800000001");
        String registered = post("/user/register", "tele", "13800000001", "authCode", code, "password", "abc123");
        assertEquals(200, code(registered));
        assertEquals("13800000001", Util.getJsonValue(Util.getJsonValue(Util.getJsonValue(registered, "data"), "userInfo"), "tele"));

        Response<String> again = sms(new SmsRequest("/user/sms/getRegCode", "13800000001"));
        assertEquals(407, again.getCode().intValue());
    }

    @Test
    public void findPasswordBySmsAndLoginWithTheNewOne() throws Exception {
        assertEquals(408, sms(new SmsRequest("/user/sms/findLoginPwdCode", "13800000002")).getCode().intValue());
        state.register("13800000002", "abc123");
        assertEquals(200, sms(new SmsRequest("/user/sms/findLoginPwdCode", "13800000002")).getCode().intValue());
        String code = state.issueSmsCode("findPwd", "13800000002");
        assertEquals(200, code(post("/user/sms/authLoginPwdCode", "tele", "13800000002", "code", code)));
        assertEquals(200, code(post("/user/user/findLoginPwd", "tele", "13800000002", "authCode", code, "password", "xyz789")));

        assertEquals(406, code(post("/user/login", "loginName", "13800000002", "password", Util.encodePassword("abc123"))));
        assertEquals(200, code(post("/user/login", "loginName", "13800000002", "password", Util.encodePassword("xyz789"))));
    }

    @Test
    public void bindPhoneNeedsTheCheckedCodeAndToken() throws Exception {
        State.User user = state.register("13800000003", "abc123");
        String token = state.login("13800000003", "abc123");
        assertEquals(200, sms(new SmsRequest("/user/sms/sendBindTele", "13900000003", token)).getCode().intValue());
        assertEquals(400, code(post("/user/user/bindTele", "token", token, "tele", "13900000003", "password", "abc456")));
        String code = state.issueSmsCode("bind", "13900000003");
        assertEquals(200, code(post("/user/sms/checkBindTeleCode", "tele", "13900000003", "authCode", code)));
        assertEquals(200, code(post("/user/user/bindTele", "token", token, "tele", "13900000003", "password", "abc456")));
        assertEquals("13900000003", user.tele);
    }

    @Test
    public void changePasswordChecksTheOldOneAndLoginUsesTheNew() throws Exception {
        state.register("13800000004", "abc123");
        String token = state.login("13800000004", "abc123");
        assertEquals(400, code(post("/user/user/updLoginPwd", "token", token, "newPassword", "abc456", "oldPassword", "bad123")));
        assertEquals(200, code(post("/user/user/updLoginPwd", "token", token, "newPassword", "abc456", "oldPassword", "abc123")));
        assertEquals(200, code(post("/user/login", "loginName", "13800000004", "password", Util.encodePassword("abc456"))));
        // the staff check sends the upper-case digest
        String newToken = state.userByTele("13800000004").token;
        assertEquals(200, code(post("/user/user/check", "token", newToken, "password", Util.encodePassword("abc456").toUpperCase())));
    }

    @Test
    public void nicknameChangesOnceSignatureAndRealNameAreStored() throws Exception {
        State.User user = state.register("13800000005", "abc123");
        String token = state.login("13800000005", "abc123");
        String nick = post("/user/user/updUserNick", "token", token, "nick", "股市新手");
        assertEquals(200, code(nick));
        assertEquals("股市新手", Util.getJsonValue(Util.getJsonValue(nick, "data"), "nick"));
        assertEquals(400, code(post("/user/user/updUserNick", "token", token, "nick", "再改一次")));

        assertEquals(200, code(post("/user/user/updPersonalSign", "token", token, "personalSign", "稳健投资")));
        assertEquals("稳健投资", user.personSign);

        assertEquals(400, code(post("/user/user/authUser", "token", token, "realName", "张三", "idCard", "1234")));
        String verified = post("/user/user/authUser", "token", token, "realName", "张三", "idCard", "11010119900307123X");
        assertEquals(200, code(verified));
        assertEquals("11010119900307123X", Util.getJsonValue(Util.getJsonValue(verified, "data"), "idCard"));
    }
}
