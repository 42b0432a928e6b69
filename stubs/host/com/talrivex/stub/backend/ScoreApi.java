package com.talrivex.stub.backend;

/**
 * The score (points) account of the simulation lobby: the score flow list.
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
    }
}
