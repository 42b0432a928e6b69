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
            String token = call.state.login(call.param("loginName"), call.param("password"));
            if (token == null) {
                return Reply.fail(406, "用户名或密码错误");
            }
            State.User user = call.state.userByToken(token);
            Map<String, Object> tokenInfo = new LinkedHashMap<>();
            tokenInfo.put("token", token);
            tokenInfo.put("userSecret", user.userSecret);
            Map<String, Object> userInfo = new LinkedHashMap<>();
            userInfo.put("userId", user.id);
            userInfo.put("tele", user.tele);
            userInfo.put("nickName", user.nickName);
            userInfo.put("staff", "0");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("tokenInfo", tokenInfo);
            data.put("userInfo", userInfo);
            data.put("nickStatus", 0);
            data.put("nickUpdateDate", "");
            return Reply.ok(data);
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
            data.put("token", "im-" + user.token);
            data.put("userId", String.valueOf(user.id));
            return Reply.ok(data);
        });
    }
}
