// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Share rewards, the promoter dashboard, commissions and the partner application, from
 * the State's promoter book.
 */
final class PromoterApi {

    private PromoterApi() {
    }

    private static Map<String, Object> tokenInvalid() {
        return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
    }

    static void register(Backend backend) {
        backend.route("/promotion/getPromoteSt", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return tokenInvalid();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("registCount", call.state.promotion.registeredCount(user));
            data.put("consumerSum", call.state.promotion.consumerSum(user));
            return Reply.ok(data);
        });
        backend.route("/financy/financy/getUserTaskStatus", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return tokenInvalid();
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (boolean claimed : call.state.promotion.claimedTiers(user)) {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("isUserCompletePromote", claimed);
                data.add(status);
            }
            return Reply.ok(data);
        });
        backend.route("/financy/financy/friendTotalConsume", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return tokenInvalid();
            }
            String refused = call.state.promotion.claimTier(user, call.intParam("code", 0));
            return refused == null ? Reply.ok(null) : Reply.fail(400, refused);
        });
        backend.route("/promotion/get-promote-status", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return tokenInvalid();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isPromote", call.state.promotion.promoteStatus(user));
            return Reply.ok(data);
        });
        backend.route("/promotion/apply-promote", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return tokenInvalid();
            }
            String refused = call.state.promotion.apply(user, call.param("reason"));
            return refused == null ? Reply.ok(null) : Reply.fail(400, refused);
        });
        backend.route("/promotion/get-promoter-detail", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return tokenInvalid();
            }
            Promotion book = call.state.promotion;
            BigDecimal undrawn = book.commissionUndrawn(user);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("commissionTotal", book.commissionTotal(user));
            data.put("commissionsCurDraw", undrawn);
            // 0: the commission may be drawn now (the app also wants more than 100).
            data.put("canDraw", book.promoteStatus(user) == Promotion.PROMOTER ? 0 : 1);
            data.put("registCount", book.registeredCount(user));
            data.put("consumerCount", book.consumerCount(user));
            data.put("consumerHandSum", book.consumerHandSum(user));
            data.put("promoteLevel", book.promoteStatus(user) == Promotion.PROMOTER ? 1 : 0);
            data.put("lastModifyTime", book.lastModifyTime(user));
            return Reply.ok(data);
        });
        backend.route("/promotion/get-commission-list", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return tokenInvalid();
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Promotion.Commission commission : call.state.promotion.commissions(user)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("createDate", commission.createDate);
                row.put("inOutCommissions", commission.amount);
                row.put("status", commission.status);
                rows.add(row);
            }
            return Reply.ok(page(rows, call));
        });
        backend.route("/promotion/get-sub-users", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return tokenInvalid();
            }
            return Reply.ok(page(call.state.promotion.subUsers(user), call));
        });
        backend.route("/promotion/draw-commission", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return tokenInvalid();
            }
            if (call.state.promotion.promoteStatus(user) != Promotion.PROMOTER) {
                return Reply.fail(400, "您还不是合伙人");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount"));
            } catch (RuntimeException e) {
                return Reply.fail(400, "提现金额有误");
            }
            String refused = call.state.promotion.drawCommission(user, amount);
            return refused == null ? Reply.ok(null) : Reply.fail(400, refused);
        });
    }

    /** Page pageNo (from 1; 0 counts as 1) of pageSize rows (default all). */
    static <T> List<T> page(List<T> rows, Call call) {
        int pageSize = call.intParam("pageSize", 0);
        if (pageSize <= 0) {
            return rows;
        }
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        int from = Math.min(rows.size(), (pageNo - 1) * pageSize);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }
}
