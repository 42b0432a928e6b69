// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Coupons: the usable ones page by page, the used and expired ones, and redeeming a code. The app
 * reads status 4 as usable, 5 as used and 6 as expired.
 */
final class CouponApi {

    private CouponApi() {
    }

    private static Map<String, Object> coupon(State.Coupon coupon) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", String.valueOf(coupon.id));
        item.put("amount", coupon.amount);
        item.put("status", coupon.status + 4);
        item.put("variety", coupon.variety);
        return item;
    }

    static void register(Backend backend) {
        backend.route("/user/coupon/availableCouponList", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            int pageSize = call.intParam("pageSize", Integer.MAX_VALUE);
            int pageNo = call.intParam("pageNo", 1);
            String futuresId = call.param("futuresId");
            List<Map<String, Object>> page = new ArrayList<>();
            synchronized (call.state) {
                int index = 0;
                for (State.Coupon coupon : user.coupons) {
                    if (coupon.status != 0 || futuresId != null && coupon.variety != null && !coupon.variety.equals(futuresId)) {
                        continue;
                    }
                    if (index >= (long) (pageNo - 1) * pageSize && index < (long) pageNo * pageSize) {
                        page.add(coupon(coupon));
                    }
                    index++;
                }
            }
            return Reply.ok(page);
        });
        backend.route("/user/coupon/usedAndExpiredCouponList", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (call.state) {
                for (State.Coupon coupon : user.coupons) {
                    if (coupon.status != 0) {
                        list.add(coupon(coupon));
                    }
                }
            }
            return Reply.ok(list);
        });
        backend.route("/user/coupon/bindCoupon", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            if (call.state.redeemCouponCode(user, call.param("number")) == null) {
                return Reply.fail(AccountApi.BAD_REQUEST, "兑换码无效或已被使用");
            }
            return Reply.envelope(Reply.OK, "兑换成功", null);
        });
    }
}
