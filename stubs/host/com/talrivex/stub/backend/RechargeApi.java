/*
 * The pay-channel routes parse the amount (WFT's total_fee is in cents, so 1000 becomes 10.00),
 * create an unpaid order in the shared State under a channel label, and reply with URLs built from
 * the State's address, so that the app's next request comes back to this server's /gateway/
 * routes. Those routes only look the order up by id and show or answer it. The Rongzhi order route
 * recomputes the MD5 sign over the same eleven fields, in the same order, and refuses a mismatch.
 * The query route answers 4301 until the order is paid, and 404 for another user's order.
 */
package com.talrivex.stub.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recharge orders the app creates (one route per pay channel) and the order query the app polls;
 * plus, under /gateway/, stand-ins for the payment gateways (WFT, Rongzhi, Shoumi, QW wap, Flash,
 * QianEn). The gateways are billing services that are not rebuilt: their stand-ins take the order,
 * show or answer it, and never take money, so every order stays unpaid unless a test calls
 * {@link State#markPaid}.
 */
final class RechargeApi {

    /** Shared secret between the backend and the Rongzhi gateway stand-in. */
    private static final String RONGZHI_KEY = "rongzhi-stand-in-key";

    private RechargeApi() {
    }

    static void register(Backend backend) {
        MoneyApi.userRoute(backend, "/trade/WFTPay/orderPay", (call, user) -> {
            BigDecimal amount = new BigDecimal(call.param("total_fee")).movePointLeft(2);
            if (amount.signum() <= 0) {
                return Reply.fail(406, "充值金额有误");
            }
            State.RechargeOrder order = call.state.createRechargeOrder(user, amount, "wft-" + call.param("payType"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("payUrl", gateway(call, "/gateway/wft/cashier?orderId=" + order.id));
            return Reply.ok(data);
        });
        MoneyApi.userRoute(backend, "/trade/rongPay/payOrder", (call, user) -> {
            State.RechargeOrder order = newOrder(call, user, "rongzhi-" + call.param("payType"));
            if (order == null) {
                return Reply.fail(406, "充值金额有误");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("gid", "G1001");
            data.put("orderidinf", order.id);
            data.put("totalPrice", order.amount.toPlainString());
            data.put("ordertitle", "账户充值");
            data.put("goodsname", "账户充值");
            data.put("goodsdetail", "账户充值" + order.amount.toPlainString() + "元");
            data.put("bgRetUrl", gateway(call, "/gateway/rongzhi/notify"));
            data.put("id", String.valueOf(user.id));
            data.put("appid", "APP1001");
            data.put("posttime", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("rzfOrderUrl", gateway(call, "/gateway/rongzhi/order"));
            data.put("sign", rongzhiSign(data));
            return Reply.ok(data);
        });
        MoneyApi.userRoute(backend, "/trade/shoumiPay/payOrder", (call, user) -> {
            State.RechargeOrder order = newOrder(call, user, "shoumi");
            if (order == null) {
                return Reply.fail(406, "充值金额有误");
            }
            List<Map<String, Object>> channels = new ArrayList<>();
            String[] types = call.intParam("channel", 1) >= 2 ? new String[]{"wechatwap"} : new String[]{"wechatwap", "alipaywap"};
            for (String type : types) {
                Map<String, Object> channel = new LinkedHashMap<>();
                channel.put("P_ChannelId", type.startsWith("wechat") ? "5" : "6");
                channel.put("type", type);
                channel.put("P_OrderId", order.id);
                channel.put("P_Amount", order.amount.toPlainString());
                channel.put("P_Subject", "账户充值");
                channel.put("req_url", gateway(call, "/gateway/shoumi/submit"));
                channels.add(channel);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("flag", "1");
            data.put("RGBA", "#E84C3D");
            data.put("data", channels);
            return Reply.ok(data);
        });
        MoneyApi.userRoute(backend, "/trade/qwPay/payOrder", (call, user) -> {
            State.RechargeOrder order = newOrder(call, user, "qw-" + call.param("payType"));
            if (order == null) {
                return Reply.fail(406, "充值金额有误");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("parter", "P1001");
            data.put("type", call.param("payType"));
            data.put("value", order.amount.toPlainString());
            data.put("orderId", order.id);
            data.put("callBackUrl", gateway(call, "/gateway/qw/notify"));
            data.put("sign", md5(order.id + order.amount.toPlainString()));
            data.put("requestUrl", gateway(call, "/gateway/qw/pay"));
            data.put("finalUrl", gateway(call, "/gateway/qw/pay?orderId=" + order.id));
            return Reply.ok(data);
        });
        for (String channel : new String[]{"flash", "qianEn"}) {
            MoneyApi.userRoute(backend, "/trade/" + channel + "Pay/payOrder", (call, user) -> {
                State.RechargeOrder order = newOrder(call, user, channel + "-" + call.param("payType"));
                if (order == null) {
                    return Reply.fail(406, "充值金额有误");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("amount", order.amount.toPlainString());
                data.put("source", channel);
                data.put("qrcode", gateway(call, "/gateway/" + channel + "/qr?orderId=" + order.id));
                return Reply.ok(data);
            });
        }
        MoneyApi.userRoute(backend, "/financy/financy/transferAccounts", (call, user) -> {
            if (user.transferBankNumber == null && user.transferZfb == null) {
                return Reply.ok(null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bankNumber", user.transferBankNumber == null ? "" : user.transferBankNumber);
            data.put("zfb", user.transferZfb == null ? "" : user.transferZfb);
            return Reply.ok(data);
        });
        // an offline transfer is only declared: the order stays unpaid until the back office (a test) pays it
        MoneyApi.userRoute(backend, "/financy/financy/transferRecharge", (call, user) -> {
            String account = call.param("account") == null ? "" : call.param("account").trim();
            if (account.isEmpty()) {
                return Reply.fail(406, "请填写转账账户");
            }
            State.RechargeOrder order = newOrder(call, user, "transfer-" + call.param("type"));
            if (order == null) {
                return Reply.fail(406, "充值金额有误");
            }
            if ("bank".equals(call.param("type"))) {
                user.transferBankNumber = account;
            } else {
                user.transferZfb = account;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderId", order.id);
            return Reply.ok(data);
        });
        MoneyApi.userRoute(backend, "/trade/recharge/queryOrder", (call, user) -> {
            State.RechargeOrder order = call.state.rechargeOrder(call.param("orderId"));
            if (order == null || order.user != user) {
                return Reply.fail(404, "订单不存在");
            }
            if (!order.paid) {
                return Reply.fail(4301, "订单未支付");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderId", order.id);
            data.put("amount", order.amount);
            return Reply.ok(data);
        });

        // ---- payment gateway stand-ins ----
        backend.route("/gateway/rongzhi/order", call -> {
            Map<String, Object> fields = new LinkedHashMap<>();
            for (String key : new String[]{"gid", "orderidinf", "totalPrice", "ordertitle", "goodsname",
                    "goodsdetail", "bgRetUrl", "id", "appid", "posttime", "rzfOrderUrl"}) {
                fields.put(key, key.equals("rzfOrderUrl") ? gateway(call, "/gateway/rongzhi/order") : call.param(key));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            State.RechargeOrder order = call.state.rechargeOrder(call.param("orderidinf"));
            if (order == null || !rongzhiSign(fields).equals(call.param("sign"))) {
                reply.put("code", "1");
                reply.put("success", "false");
                reply.put("msg", "签名错误");
                return reply;
            }
            reply.put("code", "0");
            reply.put("success", "true");
            reply.put("orderId", order.id);
            reply.put("orderidinf", order.id);
            reply.put("codeurl", gateway(call, "/gateway/rongzhi/qr?orderId=" + order.id));
            reply.put("msg", "下单成功");
            return reply;
        });
        backend.route("/gateway/shoumi/submit", call -> {
            State.RechargeOrder order = call.state.rechargeOrder(call.param("P_OrderId"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("flag", "0");
            reply.put("err_msg", order == null ? "订单不存在" : "订单" + order.id + "未支付");
            return reply;
        });
        for (String page : new String[]{"/gateway/wft/cashier", "/gateway/qw/pay", "/gateway/rongzhi/qr",
                "/gateway/flash/qr", "/gateway/qianEn/qr"}) {
            backend.route(page, call -> {
                State.RechargeOrder order = call.state.rechargeOrder(call.param("orderId"));
                if (order == null) {
                    return "订单不存在";
                }
                return "收银台 订单号：" + order.id + " 金额：" + order.amount.setScale(2, RoundingMode.HALF_UP)
                        + "元 状态：" + (order.paid ? "已支付" : "未支付");
            });
        }
    }

    private static State.RechargeOrder newOrder(Call call, State.User user, String channel) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("amount").trim());
        } catch (RuntimeException e) {
            return null;
        }
        return amount.signum() > 0 ? call.state.createRechargeOrder(user, amount, channel) : null;
    }

    private static String gateway(Call call, String path) {
        return "http://" + call.state.getAddress() + path;
    }

    private static String rongzhiSign(Map<String, Object> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        return md5(text + "key=" + RONGZHI_KEY);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
