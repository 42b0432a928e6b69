// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

/**
 * The user's money: balance, frozen and withdrawable amounts, score.
 */
final class FinanceApi {

    private FinanceApi() {
    }

    static void register(Backend backend) {
        backend.route("/financy/financy/getFinancy", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            return Reply.ok(call.state.finance(user));
        });
    }
}
