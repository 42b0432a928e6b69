// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

/**
 * The score (points) account of the simulation lobby: the score flow list and today's score
 * profit (the sum of today's score flows).
 */
final class ScoreApi {

    private ScoreApi() {
    }

    static void register(Backend backend) {
        backend.route("/financy/financy/apiScoreFinancyFlowList", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            return Reply.ok(PromoterApi.page(call.state.scoreFlows(user), call));
        });
        backend.route("/financy/financy/currentProfit", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            String today = java.time.LocalDate.now().toString();
            long profit = 0;
            for (java.util.Map<String, Object> flow : call.state.scoreFlows(user)) {
                if (String.valueOf(flow.get("createDate")).startsWith(today)) {
                    profit += ((Number) flow.get("inOutAmt")).longValue();
                }
            }
            return Reply.ok(String.valueOf(profit));
        });
    }
}
