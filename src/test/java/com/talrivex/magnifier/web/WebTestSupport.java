package com.talrivex.magnifier.web;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.network.http.HttpRequestRunnable;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.State;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The backend stand-in on port 0 with one user logged in to it and to the app's session. */
final class WebTestSupport {

    final Backend backend;
    final State state;
    final State.User user;
    final String token;

    WebTestSupport() {
        backend = BackendTestSupport.start();
        state = backend.getState();
        user = state.register("13800000001", "secret1");
        // The app's session takes the backend's own login reply.
        String reply;
        try {
            reply = HttpRequestRunnable.post(ApiConfig.buildUrl("/user/login"), Arrays.asList(
                    new BasicNameValuePair("loginName", "13800000001"), new BasicNameValuePair("password", "secret1")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        LoginModel login = new Gson().fromJson(new JsonParser().parse(reply).getAsJsonObject().get("data"), LoginModel.class);
        UserSession.getInstance().updateUser(login);
        token = user.token;
    }

    State.User friend(String tele) {
        State.User friend = state.register(tele, "secret");
        state.promotion.invite(user, friend);
        return friend;
    }

    void stop() {
        ProgressDialog.dismissProgress();  // its one dialog must not outlive this test's activities
        UserSession.getInstance().clearSession();
        backend.stop();
    }

    /** Lets the main looper run until the condition holds (replies arrive on it), at most 10 s. */
    static void settle(BooleanSupplier until) {
        BackendTestSupport.await(until);
    }
}
