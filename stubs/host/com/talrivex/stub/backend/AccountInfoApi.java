// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's accounts: the cash (cainiu) account and the score account, each with its status
 * (1 opened, 0 not yet) and amount.
 */
final class AccountInfoApi {

    private AccountInfoApi() {
    }

    static void register(Backend backend) {
        backend.route("/user/account/getAccountsInfo", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            List<Map<String, Object>> accounts = new ArrayList<>();
            synchronized (call.state) {
                accounts.add(account("cainiu", "现金账户", user.cashAccountOpened, 1, user.balance.doubleValue()));
                accounts.add(account("score", "积分账户", user.scoreAccountOpened, 2, user.score));
            }
            return Reply.ok(accounts);
        });
    }

    private static Map<String, Object> account(String code, String name, boolean opened, int type, double amount) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("code", code);
        account.put("name", name);
        account.put("url", "");
        account.put("imgUrl", "");
        account.put("status", opened ? 1 : 0);
        account.put("type", type);
        account.put("amt", amount);
        account.put("floatAmt", 0);
        return account;
    }
}
