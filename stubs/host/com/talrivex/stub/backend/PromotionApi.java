// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's promotion info: the invitation page address the QR code carries.
 */
final class PromotionApi {

    private PromotionApi() {
    }

    static void register(Backend backend) {
        backend.route("/promotion/get-promote-info", call -> {
            String token = call.param("token");
            State.User user = call.state.userByToken(token);
            if (user == null && token != null && !token.isEmpty()) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            // logged out (no token): the share texts without an inviter
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", "邀请好友");
            data.put("content", (user == null ? "" : user.nickName) + "邀请您一起交易");
            data.put("url", "http://" + call.state.getAddress() + "/activity/register.html"
                    + (user == null ? "" : "?inviter=" + user.id));
            return Reply.ok(data);
        });
    }
}
