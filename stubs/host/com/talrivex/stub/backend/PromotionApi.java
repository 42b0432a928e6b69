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
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", "邀请好友");
            data.put("content", user.nickName + "邀请您一起交易");
            data.put("url", "http://" + call.state.getAddress() + "/activity/register.html?inviter=" + user.id);
            return Reply.ok(data);
        });
    }
}
