package com.talrivex.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrivex.stub.futures.FuturesExchange;
import com.talrivex.stub.futures.FuturesQuoteServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Futures: the quote socket's address (the futures quote stand-in, started with the backend),
 * quotes, time-share and K-line data from its moving prices, trading status, trading plans,
 * orders that fill at the current tick, positions, closing with profit, order history, the live
 * trade broadcast and activating the score account.
 */
public final class FuturesApi {

    /** How often the quote stand-in ticks. */
    public static long tickMillis = Long.getLong("magnifier.futures.tick", 1000L);

    private static final Map<State, FuturesExchange> EXCHANGES = new WeakHashMap<>();
    private static final Map<State, FuturesQuoteServer> SERVERS = new WeakHashMap<>();

    private FuturesApi() {
    }

    /** The futures back office of a backend's state (the same prices the quote socket pushes). */
    public static synchronized FuturesExchange exchange(State state) {
        return EXCHANGES.get(state);
    }

    /** The futures quote stand-in started with this backend. */
    public static synchronized FuturesQuoteServer quoteServer(State state) {
        return SERVERS.get(state);
    }

    private static State.User user(Call call) {
        String token = call.param("token");
        State.User user = call.state.userByToken(token);
        return user != null ? user : token == null ? null : call.state.userBySecret(token);
    }

    private static Map<String, Object> invalidToken() {
        return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
    }

    static void register(Backend backend) {
        FuturesMarket market = new FuturesMarket(backend.getState().market);
        FuturesExchange exchange = new FuturesExchange(backend.getState(), market);
        FuturesQuoteServer server = FuturesQuoteServer.start(market, 0, tickMillis);
        synchronized (FuturesApi.class) {
            EXCHANGES.put(backend.getState(), exchange);
            SERVERS.put(backend.getState(), server);
        }

        backend.route("/market/info/get-ticker-quote-address", call -> {
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("ip", "127.0.0.1");
            address.put("port", server.getPort());
            return Reply.ok(address);
        });
        backend.route("/futuresquota/getQuotaData", call -> Reply.ok(market.quote(call.param("futuresType"))));
        backend.route("/futuresquota/getFstData", call -> Reply.ok(market.trend(call.param("futuresType"))));
        // The K-line list is a bare JSON array (the app reads List<KlineModel> directly).
        backend.route("/futuresquota/list", call -> market.kline(call.param("type"), call.intParam("num", 1)));
        backend.route("/futuresquota/display", call -> Reply.ok("1"));
        backend.route("/market/market/futuresStatus", call -> {
            Market.Contract contract = market.contract(call.param("futureCode"));
            if (contract == null) {
                return Reply.fail(44001, "合约不存在");
            }
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("id", contract.contractId);
            status.put("code", contract.instrumentId());
            status.put("name", contract.commodityName);
            status.put("marketId", 1);
            // 0 开市可交易，9 闭市
            status.put("status", contract.tradingStatus == 1 ? 0 : 9);
            status.put("type", "futures");
            return Reply.ok(status);
        });
        backend.route("/market/info/get-trading-status-list", call -> {
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            Map<String, Object> stamp = new LinkedHashMap<>();
            stamp.put("openTime", day.getTimeInMillis());
            stamp.put("closeTime", day.getTimeInMillis() + 24L * 3600 * 1000 - 1000);
            stamp.put("clearanceTime", 0);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("currentTradingTimeStamp", stamp);
            data.put("onVacation", 0);
            data.put("periodStatus", 1);
            data.put("status", 1);
            data.put("tradingTimeList", new ArrayList<>());
            return Reply.ok(data);
        });
        backend.route("/futures/trader/list", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (FuturesExchange.Trader trader : exchange.traders()) {
                list.add(trader.toJson());
            }
            return Reply.ok(list);
        });
        backend.route("/order/futures/buy", call -> {
            State.User user = user(call);
            if (user == null) {
                return invalidToken();
            }
            String coupons = call.param("couponIds");
            List<String> couponIds = coupons == null || coupons.isEmpty()
                    ? new ArrayList<>() : Arrays.asList(coupons.split(","));
            try {
                FuturesExchange.Order order = exchange.buy(user, call.intParam("traderId", 0),
                        call.intParam("tradeType", -1), call.intParam("count", 0), call.param("futuresCode"),
                        (int) Double.parseDouble(call.param("stopProfit") == null ? "0" : call.param("stopProfit")),
                        couponIds);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("fundType", order.fundType);
                data.put("futuredOrderIdsStr", "[" + order.id + "]");
                return Reply.ok(data);
            } catch (FuturesExchange.Refusal refusal) {
                return Reply.fail(refusal.code, refusal.getMessage());
            }
        });
        backend.route("/order/futures/orderStatus", call -> {
            State.User user = user(call);
            if (user == null) {
                return invalidToken();
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (int id : ids(call.param("futuredOrderIdsStr"))) {
                FuturesExchange.Order order = exchange.order(user, id);
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("id", id);
                status.put("status", order == null ? -2 : order.status);
                list.add(status);
            }
            return Reply.ok(list);
        });
        backend.route("/order/info/get-position-order-list", call -> {
            State.User user = user(call);
            if (user == null) {
                return invalidToken();
            }
            int contractId = call.intParam("contractId", 0);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cashOrderList", positions(exchange.orders(user, FuturesExchange.FUND_CASH, contractId, false)));
            data.put("scoreOrderList", positions(exchange.orders(user, FuturesExchange.FUND_SCORE, contractId, false)));
            synchronized (call.state) {
                data.put("cashAmount", user.balance.toPlainString());
                data.put("scoreAmount", String.valueOf(user.score));
            }
            return Reply.ok(data);
        });
        Backend.Route sale = call -> {
            State.User user = user(call);
            if (user == null) {
                return invalidToken();
            }
            List<Map<String, Object>> results = new ArrayList<>();
            JsonArray entities = JsonParser.parseString(call.param("orderId")).getAsJsonArray();
            for (JsonElement entity : entities) {
                // The holding page sends {"orderId":"12,15","fundType":0}, the position detail
                // {"fundType":"0","orderIds":["12"]}.
                JsonObject group = entity.getAsJsonObject();
                int fundType = group.get("fundType").getAsInt();
                List<Integer> orderIds = new ArrayList<>();
                if (group.has("orderIds")) {
                    for (JsonElement id : group.getAsJsonArray("orderIds")) {
                        orderIds.addAll(ids(id.getAsString()));
                    }
                } else {
                    orderIds.addAll(ids(group.get("orderId").getAsString()));
                }
                for (int id : orderIds) {
                    FuturesExchange.Order order = exchange.order(user, id);
                    if (order == null) {
                        continue;
                    }
                    if ("/order/futures/sale".equals(call.path)) {
                        exchange.sell(user, id);
                    }
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("orderId", id);
                    result.put("status", order.status);
                    result.put("fundType", fundType);
                    results.add(result);
                }
            }
            return Reply.ok(results);
        };
        backend.route("/order/futures/sale", sale);
        backend.route("/order/futures/result", sale);
        backend.route("/order/info/get-balanced-order-list", call -> {
            State.User user = user(call);
            if (user == null) {
                return invalidToken();
            }
            List<FuturesExchange.Order> settled = exchange.orders(user, call.intParam("fundType", 0),
                    call.intParam("contractId", 0), true);
            int pageSize = call.intParam("pageSize", 10);
            int from = (call.intParam("pageNo", 1) - 1) * pageSize;
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = Math.max(0, from); i < Math.min(settled.size(), from + pageSize); i++) {
                page.add(settled.get(i).toRecord());
            }
            return Reply.ok(page);
        });
        backend.route("/order/position/getPosition", call -> {
            FuturesExchange.Order order = exchange.latest(call.param("futuresType"));
            if (order == null) {
                return Reply.ok(null);
            }
            Map<String, Object> live = new LinkedHashMap<>();
            live.put("nickName", order.nickName);
            live.put("tradeType", order.tradeType);
            live.put("count", order.count);
            live.put("createDate", order.buyDate);
            return Reply.ok(live);
        });
        backend.route("/user/account/activateScoreAccount", call -> {
            State.User user = user(call);
            if (user == null) {
                return invalidToken();
            }
            try {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("score", String.valueOf(exchange.activateScore(user)));
                return Reply.ok(data);
            } catch (FuturesExchange.Refusal refusal) {
                return Reply.fail(refusal.code, refusal.getMessage());
            }
        });
    }

    private static List<Map<String, Object>> positions(List<FuturesExchange.Order> orders) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (FuturesExchange.Order order : orders) {
            list.add(order.toPosition());
        }
        return list;
    }

    /** Order ids from "[1,2]", "1,2" or "[1]". */
    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        if (text == null) {
            return ids;
        }
        for (String part : text.replace("[", "").replace("]", "").split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(Integer.parseInt(part.trim()));
            }
        }
        return ids;
    }
}
