// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback: the user sends it, the service staff answers it (State.answerFeedback), the user lists
 * it with the answers (newest first, page/rows) and sees whether any answer is unread; the reply
 * count call marks them read.
 */
final class FeedbackApi {

    private FeedbackApi() {
    }

    static void register(Backend backend) {
        backend.route("/user/feedback/add", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            String content = call.param("content") == null ? "" : call.param("content").trim();
            if (content.isEmpty()) {
                return Reply.fail(AccountApi.BAD_REQUEST, "请输入反馈内容");
            }
            if (content.length() > 500) {
                return Reply.fail(AccountApi.BAD_REQUEST, "反馈内容不能超过500个字");
            }
            call.state.addFeedback(user, content, ProfileApi.today());
            return Reply.envelope(Reply.OK, "提交成功，感谢您的反馈", null);
        });
        backend.route("/user/feedback/replyList", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            int page = call.intParam("page", 1);
            int rows = call.intParam("rows", 20);
            List<Map<String, Object>> onlist = new ArrayList<>();
            synchronized (call.state) {
                for (int i = user.feedbacks.size() - 1 - (page - 1) * rows, n = 0; i >= 0 && n < rows; i--, n++) {
                    State.Feedback feedback = user.feedbacks.get(i);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("content", feedback.content);
                    item.put("subTime", feedback.subTime);
                    item.put("message", feedback.message);
                    item.put("answerTime", feedback.answerTime);
                    item.put("haveReply", feedback.message != null);
                    onlist.add(item);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("onlist", onlist);
            return Reply.ok(data);
        });
        backend.route("/user/feedback/replyCount", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (call.state) {
                int count = 0;
                for (State.Feedback feedback : user.feedbacks) {
                    if (feedback.message != null) {
                        count++;
                    }
                    feedback.read = true;
                }
                data.put("count", count);
            }
            return Reply.ok(data);
        });
        backend.route("/user/feedback/replyIsRead", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (call.state) {
                int unread = 0;
                for (State.Feedback feedback : user.feedbacks) {
                    if (!feedback.read) {
                        unread++;
                    }
                }
                data.put("count", unread);
            }
            return Reply.ok(data);
        });
    }
}
