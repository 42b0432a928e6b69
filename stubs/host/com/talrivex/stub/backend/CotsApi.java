// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import com.talrivex.stub.futures.FuturesExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The spot-commodity trade paths (/cots/...): the trade account's log-in, keep-alive and log-out,
 * its funds, entrusts, deals, positions and stop orders, the five-level quote, and what the H5
 * account pages post (open an account, move money in and out). The trade server's data is the
 * State's {@link CotsBook}.
 */
final class CotsApi {

    private CotsApi() {
    }

    static void register(Backend backend) {
        final State state = backend.getState();
        state.cots().follow(code -> {
            FuturesExchange exchange = FuturesApi.exchange(state);
            Market.Contract contract = exchange == null ? null : exchange.getMarket().contract(code);
            return contract == null ? null : exchange.getMarket().last(code).doubleValue();
        });
        backend.route("/cots/cots/openAccount", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            String password = call.param("tradePass");
            if (password == null || password.length() < 6) {
                return Reply.fail(400, "交易密码至少6位");
            }
            CotsBook.Account account = call.state.cots().openAccount(user, password);
            user.cashAccountOpened = true;  // the app's 激活现金账户 leads to this page: it opens the cash account
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("traderId", account.traderId);
            return Reply.ok(data);
        });
        backend.route("/cots/cots/tradeLogin", call -> {
            if (call.state.userByToken(call.param("cainiuToken")) == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            CotsBook.Account account = call.state.cots().login(call.param("traderId"), call.param("tradePass"));
            if (account == null) {
                return Reply.fail(406, "交易账号或密码错误");
            }
            return Reply.ok(wrapper(new ArrayList<>(), account));
        });
        backend.route("/cots/cots/tradeLogout", call -> {
            CotsBook.Account account = account(call);
            if (account != null) {
                call.state.cots().logout(account);
            }
            return Reply.ok(null);
        });
        backend.route("/cots/cots/moneyIn", call -> moveMoney(call, true));
        backend.route("/cots/cots/moneyOut", call -> moveMoney(call, false));

        backend.route("/cots/cots/queryFund", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            CotsBook book = call.state.cots();
            double net = account.cash + book.floating(account);
            double margin = book.margin(account);
            Map<String, Object> fund = new LinkedHashMap<>();
            fund.put("FIRMID", account.traderId);
            fund.put("BALANCEMONEY", money(account.cash));
            fund.put("FREEZEMONEY", money(book.frozen(account)));
            fund.put("ENABLEMONEY", money(book.available(account)));
            fund.put("BAILMONEY", money(margin));
            fund.put("ASSETNETVALUE", money(net));
            fund.put("ASSETTOTALVALUE", money(net + margin));
            fund.put("SAFERATE", margin > 0 ? String.valueOf(net / margin) : "");
            fund.put("ENABLEOUTMONEY", money(Math.max(0, book.available(account))));
            return Reply.ok(wrapper(list(fund), account));
        });
        backend.route("/cots/cots/querySinglePosition", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            String wareId = call.param("wareId");
            CotsBook.Position position = call.state.cots().position(account, wareId);
            if (position == null) {
                return Reply.ok(null);
            }
            CotsBook book = call.state.cots();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("wareId", wareId);
            data.put("buyOrSal", position.side);
            data.put("account", position.qty);
            data.put("price", position.price);
            data.put("consultCost", position.price);
            data.put("newPrice", book.last(wareId));
            return Reply.ok(data);
        });
        backend.route("/cots/cots/querySingleInfo", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            CotsBook book = call.state.cots();
            String wareId = call.param("wareId");
            double open = book.open(wareId);
            double last = book.last(wareId);
            double perLot = CotsBook.MARGIN_RATE + CotsBook.FEE_RATE;
            double available = Math.max(0, book.available(account));
            CotsBook.Position position = book.position(account, wareId);
            int longQty = position != null && "B".equals(position.side) ? position.qty : 0;
            int shortQty = position != null && "S".equals(position.side) ? position.qty : 0;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("LIMITUP", money(open * 1.1));
            info.put("LIMITDOWN", money(open * 0.9));
            info.put("MAXBQTY", shortQty + (int) (available / (book.ask(wareId) * perLot)));
            info.put("MAXSQTY", longQty + (int) (available / (book.bid(wareId) * perLot)));
            info.put("NEWPRICE", money(last));
            info.put("OPENPRICE", money(open));
            info.put("RAISELOSE", money(last - open));
            info.put("RAISELOSEF", money((last - open) / open * 100));
            return Reply.ok(wrapper(list(info), account));
        });
        backend.route("/cots/cots/getEntrustAvailble", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("avaAmout", String.valueOf(call.state.cots().stopAvailable(account, call.param("wareId"))));
            return Reply.ok(data);
        });

        backend.route("/cots/cots/queryMarketEntrust", call -> entrust(call, "0", "下单成功"));
        backend.route("/cots/cots/queryLimitEntrust", call -> entrust(call, "1", "委托成功"));
        backend.route("/cots/sale/saleOrder", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            CotsBook.Position position = call.state.cots().position(account, call.param("wareId"));
            if (position == null) {
                return Reply.fail(500, "没有可平的持仓");
            }
            CotsBook.Order order = call.state.cots().entrust(account, "0", call.param("wareId"), null, 0,
                    position.qty, 0, 0);
            return Reply.envelope(Reply.OK, "平仓成功", wrapper(list(entrustOf(order)), account));
        });
        backend.route("/cots/cots/bullishBearishEntrust", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            try {
                CotsBook.Order order = call.state.cots().stop(account, call.param("wareId"), call.intParam("num", 0),
                        doubleParam(call, "upPrice"), doubleParam(call, "downPrice"));
                return Reply.envelope(Reply.OK, "止盈止损设置成功", wrapper(list(entrustOf(order)), account));
            } catch (IllegalStateException e) {
                return Reply.fail(500, e.getMessage());
            }
        });
        backend.route("/cots/cots/entrustRevoke", CotsApi::revoke);
        backend.route("/cots/cots/bullishBearishRevoke", CotsApi::revoke);
        backend.route("/cots/cots/entrustCashOrder", call -> {
            CotsBook.Account account = call.state.cots().byToken(call.param("token"), call.param("traderId"));
            if (account == null) {
                account = call.state.cots().byTokenOnly(call.param("token"));
            }
            if (account == null) {
                return expired();
            }
            CotsBook.Order order = call.state.cots().order(account, call.param("id"));
            return order == null ? Reply.fail(404, "委托单不存在") : Reply.ok(order);
        });

        backend.route("/cots/cots/newEntrustList", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            List<CotsBook.Order> list = new ArrayList<>(call.state.cots().orders(account, call.param("wareId"), false, true));
            list.addAll(call.state.cots().orders(account, call.param("wareId"), true, true));
            return Reply.ok(list);
        });
        backend.route("/cots/cots/entrustList", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            return Reply.ok(page(call, call.state.cots().orders(account, call.param("wareId"), false, false)));
        });
        backend.route("/cots/cots/upDownList", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            return Reply.ok(page(call, call.state.cots().orders(account, call.param("wareId"), true, false)));
        });
        backend.route("/cots/cots/bargainList", call -> {
            CotsBook.Account account = account(call);
            if (account == null) {
                return expired();
            }
            return Reply.ok(page(call, call.state.cots().deals(account, call.param("wareId"))));
        });

        backend.route("/futuresquota/getNewCotsData", call -> {
            String type = call.param("futuresType");
            if (type == null || type.isEmpty()) {
                return Reply.fail(400, "缺少品种");
            }
            CotsBook book = call.state.cots();
            double bid = book.bid(type);
            double ask = book.ask(type);
            Map<String, Object> data = new LinkedHashMap<>();
            for (int level = 1; level <= 5; level++) {
                data.put("askPrice" + level, ask + (level - 1) * CotsBook.TICK);
                data.put("askVolume" + level, 10 * level + (int) (ask % 7));
                data.put("bidPrice" + level, bid - (level - 1) * CotsBook.TICK);
                data.put("bidVolume" + level, 12 * level + (int) (bid % 5));
            }
            return Reply.ok(data);
        });
    }

    private static Object entrust(Call call, String orderType, String message) {
        CotsBook.Account account = account(call);
        if (account == null) {
            return expired();
        }
        try {
            CotsBook.Order order = call.state.cots().entrust(account, orderType, call.param("wareId"),
                    call.param("buyOrSal"), doubleParam(call, "price"), call.intParam("num", 0),
                    doubleParam(call, "upPrice"), doubleParam(call, "downPrice"));
            return Reply.envelope(Reply.OK, message, wrapper(list(entrustOf(order)), account));
        } catch (IllegalStateException e) {
            return Reply.fail(500, e.getMessage());
        }
    }

    private static Object revoke(Call call) {
        CotsBook.Account account = account(call);
        if (account == null) {
            return expired();
        }
        if (!call.state.cots().revoke(account, call.param("serialNo"), call.param("orderId"))) {
            return Reply.fail(500, "该委托已成交或已撤销，不能撤单");
        }
        Map<String, Object> entrust = new LinkedHashMap<>();
        entrust.put("orderId", call.param("orderId"));
        entrust.put("SERIALNO", call.param("serialNo"));
        return Reply.envelope(Reply.OK, "撤单成功", wrapper(list(entrust), account));
    }

    private static Object moveMoney(Call call, boolean in) {
        State.User user = call.state.userByToken(call.param("cainiuToken"));
        CotsBook.Account account = account(call);
        if (user == null || account == null) {
            return expired();
        }
        double amount;
        try {
            amount = Double.parseDouble(call.param("amount"));
        } catch (RuntimeException e) {
            return Reply.fail(400, "请输入金额");
        }
        if (amount <= 0) {
            return Reply.fail(400, "请输入金额");
        }
        java.math.BigDecimal value = java.math.BigDecimal.valueOf(amount);
        if (in) {
            if (user.balance.subtract(user.frozen).compareTo(value) < 0) {
                return Reply.fail(500, "账户余额不足");
            }
            call.state.deposit(user, value.negate());
            call.state.cots().addCash(account, amount);
        } else {
            if (call.state.cots().available(account) < amount) {
                return Reply.fail(500, "可出金额不足");
            }
            call.state.cots().addCash(account, -amount);
            call.state.deposit(user, value);
        }
        return Reply.ok(null);
    }

    private static CotsBook.Account account(Call call) {
        return call.state.cots().byToken(call.param("token"), call.param("traderId"));
    }

    private static Object expired() {
        return Reply.fail(4001, "交易账户登录已失效，请重新登录");
    }

    private static <T> List<T> page(Call call, List<T> all) {
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        int pageSize = Math.max(1, call.intParam("pageSize", 10));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private static Map<String, Object> entrustOf(CotsBook.Order order) {
        Map<String, Object> entrust = new LinkedHashMap<>();
        entrust.put("orderId", order.id);
        entrust.put("SERIALNO", "2".equals(order.orderType) ? order.billNo : order.serialNo);
        return entrust;
    }

    private static Map<String, Object> wrapper(List<?> data, CotsBook.Account account) {
        Map<String, Object> wrapper = new LinkedHashMap<>();
        wrapper.put("ADAPTER", "cots");
        wrapper.put("DATAS", data);
        wrapper.put("HTTPTOKEN", account.httpToken);
        wrapper.put("MSG", "");
        wrapper.put("STATE", "0");
        wrapper.put("TOKEN", account.token);
        return wrapper;
    }

    /** Gson (2.8) cannot read the JDK's immutable lists on Java 17: replies carry ArrayLists. */
    private static List<Object> list(Object item) {
        List<Object> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static double doubleParam(Call call, String name) {
        String value = call.param(name);
        if (value == null || value.isEmpty()) {
            return 0;
        }
        return Double.parseDouble(value.trim());
    }

    private static String money(double value) {
        return java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
