// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Login, the user's coupon count and the chat token.
 */
final class UserApi {

    private UserApi() {
    }

    static void register(Backend backend) {
        backend.route("/user/login", call -> {
            State.User user = call.state.userByTele(call.param("loginName"));
            if (user == null || !call.state.passwordMatches(user, call.param("password"))) {
                return Reply.fail(406, "用户名或密码错误");
            }
            call.state.login(user.tele, user.password);
            return Reply.ok(AccountApi.loginData(user));
        });
        backend.route("/user/coupon/usefulCouponCount", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", call.state.usableCouponCount(user));
            return Reply.ok(data);
        });
        backend.route("/user/rongcloud/getToken", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", 200);
            // The token here is only the login token behind a fixed prefix, unlike RongCloud,
            // whose chat tokens are issued by its own server.
            data.put("token", "im-" + user.token);
            data.put("userId", String.valueOf(user.id));
            return Reply.ok(data);
        });
    }
}
