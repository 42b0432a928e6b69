// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrivex.stub.quote.QuoteMarket;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stocks: favourites, hot stocks, the market and stock status, financing amounts and traders,
 * buy and sell orders priced from the quote table ({@link State#getStockMarket()}), holdings with
 * profit from the current price, finished orders and the profit rankings. A cash order takes its
 * margin and fee from the balance and a sale pays the margin back with the profit; a points order
 * does the same with the score.
 */
final class StockApi {

    /** Code for "not enough cash or points". */
    static final int INSUFFICIENT = 44007;
    static final int HOLDING = 3, SOLD = 6;
    static final int CASH = 0, POINTS = 1;
    static final int[] ALLOCATIONS = {2000, 5000, 10000, 20000, 30000, 50000, 100000, 200000};
    static final int[] MULTIPLES = {2, 3, 4, 5};
    static final int TRADE_DAYS = 2;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new Gson();

    static final class Fav {
        final long id;
        final String code, name, codeType;

        Fav(long id, String code, String name, String codeType) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.codeType = codeType;
        }
    }

    static final class Order {
        final long id;
        final State.User user;
        final String code, name, codeType;
        final int fundType, multiple, count;
        final BigDecimal allocation, cashFund, fee, buyPrice;
        final String buyDate, buyTime;
        BigDecimal salePrice, profit;
        String saleTime;
        int status = HOLDING;

        Order(long id, State.User user, String code, String name, String codeType, int fundType, int multiple,
              int count, BigDecimal allocation, BigDecimal cashFund, BigDecimal fee, BigDecimal buyPrice,
              LocalDateTime buyAt) {
            this.id = id;
            this.user = user;
            this.code = code;
            this.name = name;
            this.codeType = codeType;
            this.fundType = fundType;
            this.multiple = multiple;
            this.count = count;
            this.allocation = allocation;
            this.cashFund = cashFund;
            this.fee = fee;
            this.buyPrice = buyPrice;
            this.buyDate = buyAt.format(DAY);
            this.buyTime = buyAt.format(TIME);
        }
    }

    private final Map<Long, List<Fav>> favs = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();

    private StockApi() {
    }

    static void register(Backend backend) {
        StockApi api = new StockApi();
        backend.route("/market/favStock/list", call -> api.withUser(call, user -> api.favList(call, user)));
        backend.route("/market/favStock/add", call -> api.withUser(call, user -> api.favAdd(call, user)));
        backend.route("/market/favStock/delete", call -> api.withUser(call, user -> api.favDelete(call, user)));
        backend.route("/market/info/hotStocks.txt", call -> hotStocks(call.state.getStockMarket()));
        backend.route("/market/market/marketStatus", call -> {
            int status = call.state.getStockMarket().marketStatus();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("marketStatus", status);
            data.put("marketDesc", status == 1 ? "交易中" : "休市");
            return Reply.ok(data);
        });
        backend.route("/market/market/stockStatus", call -> stockStatus(call));
        backend.route("/financy/financy/getStockTraderList", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int amount : ALLOCATIONS) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("financyAllocation", String.valueOf(amount));
                item.put("status", "1");
                list.add(item);
            }
            return Reply.ok(list);
        });
        backend.route("/financy/financy/getUserStockTraderList", call -> api.withUser(call, user -> {
            int allocation = (int) Double.parseDouble(call.param("financyAllocation"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int fundType : new int[]{CASH, POINTS}) {
                for (int multiple : MULTIPLES) {
                    list.add(trader(allocation, fundType, multiple));
                }
            }
            return Reply.ok(list);
        }));
        backend.route("/order/order/buy", call -> api.withUser(call, user -> api.buy(call, user)));
        backend.route("/order/order/sale", call -> api.withUser(call, user -> api.sale(call, user)));
        backend.route("/order/order/orderStatus", call -> api.withUser(call, user -> {
            Order order = api.order(user, Long.parseLong(call.param("orderId").trim()));
            return order == null ? Reply.fail(404, "订单不存在") : Reply.ok(order.status);
        }));
        backend.route(HOLDING_STOCKS, call -> api.withUser(call, user -> api.holdings(call, user)));
        backend.route("/order/order/finishCashOrderList", call -> api.withUser(call, user -> api.finished(call, user, CASH)));
        backend.route("/order/order/finishScoreOrderList", call -> api.withUser(call, user -> api.finished(call, user, POINTS)));
        backend.route("/order/order/settlementRecords", call -> api.withUser(call, user -> api.finished(call, user, CASH)));
        backend.route("/order/order/orderRecords", call -> api.withUser(call, user -> api.records(call, user)));
        backend.route("/order/order/hotProfitRank", call -> api.hotProfitRank(call));
        backend.route("/financy/fs/profitStatisticsList", call -> Reply.ok(api.profitRanking(10)));
        backend.route("/financy/fs/financyStatistics", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("profit", api.totalProfit());
            return Reply.ok(data);
        });
    }

    /** The hall's stock entry: the product with id 0 (the app's Product.ID_STOCK) opens the stock screens. */
    static Map<String, Object> stockGroup(int lobby) {
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("contractId", 0);
        product.put("commodityId", 0);
        product.put("commodityName", "股票");
        product.put("symbol", "");
        product.put("lastTradeDateOrContractMonth", "");
        product.put("lobbyType", lobby);
        product.put("contractType", "stock");
        List<Map<String, Object>> contracts = new ArrayList<>();
        contracts.add(product);
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("title", "股票");
        group.put("contractList", contracts);
        return group;
    }

    static final String HOLDING_STOCKS = "/order/order/holdingStocks";

    interface UserRoute {
        Object handle(State.User user) throws Exception;
    }

    private Object withUser(Call call, UserRoute route) throws Exception {
        State.User user = call.state.userByToken(call.param("token"));
        if (user == null) {
            return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        synchronized (this) {
            return route.handle(user);
        }
    }

    // ---- favourites

    private Object favList(Call call, State.User user) {
        List<Fav> list = favs.getOrDefault(user.id, new ArrayList<>());
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        int pageSize = Math.max(1, call.intParam("pageSize", 10));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Fav fav : list.subList(Math.min(list.size(), (pageNo - 1) * pageSize), Math.min(list.size(), pageNo * pageSize))) {
            data.add(favJson(fav));
        }
        return Reply.ok(data);
    }

    private Object favAdd(Call call, State.User user) {
        String code = call.param("stockCode");
        if (code == null || code.isEmpty()) {
            return Reply.fail(400, "股票代码不能为空");
        }
        List<Fav> list = favs.computeIfAbsent(user.id, id -> new ArrayList<>());
        for (Fav fav : list) {
            if (fav.code.equals(code)) {
                return Reply.fail(409, "已经是自选股");
            }
        }
        Fav fav = new Fav(call.state.nextId(), code, call.param("stockName"), call.param("stockCodeType"));
        list.add(0, fav);
        return Reply.ok(favJson(fav));
    }

    private Object favDelete(Call call, State.User user) {
        long id = Long.parseLong(call.param("id").trim());
        List<Fav> list = favs.getOrDefault(user.id, new ArrayList<>());
        if (!list.removeIf(fav -> fav.id == id)) {
            return Reply.fail(404, "自选股不存在");
        }
        return Reply.ok("删除成功");
    }

    private static Map<String, Object> favJson(Fav fav) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("favId", fav.id);
        json.put("stockCode", fav.code);
        json.put("stockName", fav.name);
        json.put("stockCodeType", fav.codeType);
        return json;
    }

    // ---- market

    /** Plain text, one "code,name,codeType" a line: the ten stocks with the highest turnover today. */
    private static String hotStocks(QuoteMarket market) {
        StringBuilder text = new StringBuilder();
        synchronized (market) {
            List<QuoteMarket.Security> stocks = new ArrayList<>(market.blockStocks("", true));
            stocks.sort(Comparator.comparingDouble(QuoteMarket.Security::turnover).reversed());
            for (QuoteMarket.Security s : stocks.subList(0, Math.min(10, stocks.size()))) {
                text.append(s.code).append(',').append(s.name).append(',').append(s.codeType).append('\n');
            }
        }
        return text.toString();
    }

    /** 0 sellable, 5 suspended, 4 unknown code. */
    private static Object stockStatus(Call call) {
        String code = call.param("stockCode");
        QuoteMarket market = call.state.getStockMarket();
        synchronized (market) {
            QuoteMarket.Security s = market.get(code);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("stockCode", code);
            if (s == null) {
                data.put("status", 4);
                return Reply.ok(data);
            }
            data.put("stockName", s.name);
            data.put("typeCode", s.codeType);
            data.put("marketId", s.codeType.startsWith("XSHG") ? 1 : 2);
            data.put("status", s.status == QuoteMarket.HALTED ? 5 : 0);
            return Reply.ok(data);
        }
    }

    /** Trader ids name the amount, the fund type and the multiple: index*100 + fundType*10 + multiple. */
    private static Map<String, Object> trader(int allocation, int fundType, int multiple) {
        int index = 0;
        while (index < ALLOCATIONS.length - 1 && ALLOCATIONS[index] != allocation) index++;
        BigDecimal amount = new BigDecimal(ALLOCATIONS[index]);
        BigDecimal cashFund = amount.divide(new BigDecimal(multiple), 2, RoundingMode.HALF_UP);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", index * 100 + fundType * 10 + multiple);
        t.put("fundType", fundType);
        t.put("multiple", String.valueOf(multiple));
        t.put("cashFund", cashFund.doubleValue());
        t.put("counterFee", fee(amount).doubleValue());
        t.put("interest", interest(amount).doubleValue());
        t.put("theoryInterest", amount.multiply(new BigDecimal("0.001")).setScale(2, RoundingMode.HALF_UP).doubleValue());
        t.put("maxLoss", cashFund.multiply(new BigDecimal("0.8")).setScale(2, RoundingMode.HALF_UP).doubleValue());
        t.put("warnAmt", amount.subtract(cashFund.multiply(new BigDecimal("0.5"))).setScale(2, RoundingMode.HALF_UP).doubleValue());
        return t;
    }

    /** The order screen states its service charge as twice this, and the buy charges that. */
    private static BigDecimal interest(BigDecimal amount) {
        return amount.multiply(new BigDecimal("0.0005")).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal fee(BigDecimal amount) {
        return amount.multiply(new BigDecimal("0.001")).max(new BigDecimal(5)).setScale(2, RoundingMode.HALF_UP);
    }

    private static double price(QuoteMarket market, String code) {
        synchronized (market) {
            QuoteMarket.Security s = market.get(code);
            return s == null ? 0 : s.price;
        }
    }

    // ---- orders

    /** orderData: the app's StockPayOrderData as JSON. Filled at once at the table's price. */
    private Object buy(Call call, State.User user) {
        JsonObject data = GSON.fromJson(call.param("orderData"), JsonObject.class);
        String code = data.get("stockCode").getAsString();
        int count = data.has("userBuyCount") ? data.get("userBuyCount").getAsInt() : 0;
        int traderId = data.get("traderId").getAsInt();
        int index = traderId / 100, fundType = traderId / 10 % 10, multiple = traderId % 10;
        if (index >= ALLOCATIONS.length || fundType > POINTS || multiple < MULTIPLES[0] || multiple > MULTIPLES[MULTIPLES.length - 1]) {
            return Reply.fail(400, "配资方案不存在");
        }
        QuoteMarket market = call.state.getStockMarket();
        QuoteMarket.Security s;
        double price;
        synchronized (market) {
            s = market.get(code);
            price = s == null ? 0 : s.price;
            if (s == null || s.status == QuoteMarket.HALTED || price <= 0) {
                return Reply.fail(45001, "该股票当前不能买入");
            }
        }
        BigDecimal allocation = new BigDecimal(ALLOCATIONS[index]);
        BigDecimal buyPrice = BigDecimal.valueOf(price);
        if (count <= 0 || count % 100 != 0 || buyPrice.multiply(new BigDecimal(count)).compareTo(allocation) > 0) {
            return Reply.fail(400, "买入股数不对");
        }
        BigDecimal cashFund = allocation.divide(new BigDecimal(multiple), 2, RoundingMode.HALF_UP);
        BigDecimal fee = interest(allocation).multiply(new BigDecimal(2));
        BigDecimal cost = cashFund.add(fee);
        synchronized (call.state) {
            if (fundType == CASH) {
                if (user.balance.subtract(user.frozen).compareTo(cost) < 0) {
                    return Reply.fail(INSUFFICIENT, "现金余额不足");
                }
                user.balance = user.balance.subtract(cost);
            } else {
                if (user.score < cost.intValue()) {
                    return Reply.fail(INSUFFICIENT, "积分不足");
                }
                user.score -= cost.setScale(0, RoundingMode.UP).intValue();
            }
        }
        LocalDateTime buyAt = data.has("userBuyDate") ? appTime(data.get("userBuyDate").getAsString()) : LocalDateTime.now();
        Order order = new Order(call.state.nextId(), user, s.code, s.name, s.codeType, fundType, multiple, count,
                allocation, cashFund, fee, buyPrice, buyAt);
        orders.add(order);
        return Reply.ok(String.valueOf(order.id));
    }

    /** Closes a holding at the table's price; the margin and the profit go back to the user. */
    private Object sale(Call call, State.User user) {
        Order order = order(user, Long.parseLong(call.param("orderId").trim()));
        if (order == null || order.status != HOLDING) {
            return Reply.fail(404, "没有可卖的持仓");
        }
        LocalDateTime saleAt = call.param("userSaleDate") != null ? appTime(call.param("userSaleDate")) : LocalDateTime.now();
        if (!saleAt.toLocalDate().isAfter(LocalDate.parse(order.buyDate, DAY))) {
            return Reply.fail(45002, "当天买入的股票下个交易日才能卖出");
        }
        double price = price(call.state.getStockMarket(), order.code);
        order.salePrice = BigDecimal.valueOf(price);
        order.profit = order.salePrice.subtract(order.buyPrice).multiply(new BigDecimal(order.count));
        order.saleTime = saleAt.format(TIME);
        order.status = SOLD;
        BigDecimal back = order.cashFund.add(order.profit).max(BigDecimal.ZERO);
        synchronized (call.state) {
            if (order.fundType == CASH) {
                user.balance = user.balance.add(back);
                user.stockBenefit = user.stockBenefit.add(order.profit);
            } else {
                user.score += back.setScale(0, RoundingMode.DOWN).intValue();
            }
        }
        return Reply.ok(order.id);
    }

    /**
     * The time the app sent ("yyyy-M-d H:m:s", fields not always zero-padded): the stand-in dates
     * orders by the phone's clock, which decides T+1 on the phone as well.
     */
    static LocalDateTime appTime(String text) {
        String[] parts = text.trim().split("[- :]+");
        int[] v = new int[6];
        for (int i = 0; i < Math.min(6, parts.length); i++) v[i] = Integer.parseInt(parts[i]);
        return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    Order order(State.User user, long id) {
        for (Order order : orders) {
            if (order.id == id && order.user == user) {
                return order;
            }
        }
        return null;
    }

    /**
     * The holding list in the fields the app's HoldingStock reads: orderNo the stock code, dealNo
     * its name, fee the buy price, sellPrice the margin, flag the multiple, buyPrice the warning
     * line, income the close-out line, closePrice the current price, profitLoss the previous
     * close, date the buy date, remark the expiry date.
     */
    private Object holdings(Call call, State.User user) {
        QuoteMarket market = call.state.getStockMarket();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.user != user || o.status != HOLDING) {
                continue;
            }
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("stockId", o.id);
            h.put("orderId", o.id);
            h.put("name", String.valueOf(o.id));
            h.put("type", o.fundType);
            h.put("code", o.code);
            h.put("exchange", o.codeType);
            h.put("orderNo", o.code);
            h.put("dealNo", o.name);
            h.put("createTime", o.buyTime);
            h.put("amount", o.allocation.longValue());
            h.put("flag", o.multiple);
            h.put("fee", o.buyPrice.doubleValue());
            h.put("quantity", o.count);
            h.put("sellPrice", o.cashFund.doubleValue());
            h.put("buyPrice", o.allocation.subtract(o.cashFund.multiply(new BigDecimal("0.5"))).doubleValue());
            h.put("income", o.allocation.subtract(o.cashFund.multiply(new BigDecimal("0.8"))).doubleValue());
            synchronized (market) {
                QuoteMarket.Security s = market.get(o.code);
                h.put("closePrice", s == null ? o.buyPrice.doubleValue() : s.price);
                h.put("profitLoss", s == null ? o.buyPrice.doubleValue() : s.preClose);
                h.put("category", s == null ? 0 : s.status);
            }
            h.put("date", o.buyDate);
            h.put("remark", LocalDate.parse(o.buyDate, DAY).plusDays(TRADE_DAYS).format(DAY));
            h.put("statusCode", o.status);
            list.add(h);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (call.state) {
            data.put("usedAmt", user.balance.subtract(user.frozen).doubleValue());
            data.put("score", (double) user.score);
        }
        data.put("orderList", list);
        return Reply.ok(data);
    }

    private List<Order> sold(State.User user, int fundType) {
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if ((user == null || o.user == user) && (fundType < 0 || o.fundType == fundType) && o.status == SOLD) {
                list.add(o);
            }
        }
        return list;
    }

    /** Finished orders, newest first, as the app's TradeRecord. pageNo counts from 0 or 1 alike. */
    private Object finished(Call call, State.User user, int fundType) {
        return Reply.ok(page(call, records(sold(user, fundType))));
    }

    private Object records(Call call, State.User user) {
        return Reply.ok(page(call, records(sold(user, -1))));
    }

    private static List<Map<String, Object>> records(List<Order> sold) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : sold) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("displayId", String.valueOf(o.id));
            r.put("stockName", o.name);
            r.put("factBuyCount", o.count);
            r.put("factSaleCount", o.count);
            r.put("buyPrice", o.buyPrice.doubleValue());
            r.put("salePrice", o.salePrice.doubleValue());
            r.put("buyDate", o.buyTime);
            r.put("saleDate", o.saleTime);
            r.put("sysSetSaleDate", LocalDate.parse(o.buyDate, DAY).plusDays(TRADE_DAYS).format(DAY));
            r.put("cashFund", o.cashFund.doubleValue());
            r.put("financyAllocation", o.allocation.doubleValue());
            r.put("counterFee", o.fee.doubleValue());
            r.put("totalInterest", 0.0);
            r.put("maxLoss", o.cashFund.multiply(new BigDecimal("0.8")).doubleValue());
            r.put("warnAmt", o.allocation.subtract(o.cashFund.multiply(new BigDecimal("0.5"))).doubleValue());
            r.put("multiple", o.multiple);
            r.put("lossProfit", o.profit.doubleValue());
            list.add(r);
        }
        return list;
    }

    private static <T> List<T> page(Call call, List<T> list) {
        int pageSize = Math.max(1, call.intParam("pageSize", 10));
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        int from = Math.min(list.size(), (pageNo - 1) * pageSize);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }

    /** Users ranked by their best sale, each with that sale's stock and the stocks they hold. */
    private Object hotProfitRank(Call call) {
        synchronized (this) {
            Map<State.User, Order> best = new LinkedHashMap<>();
            for (Order o : sold(null, -1)) {
                Order b = best.get(o.user);
                if (b == null || o.profit.compareTo(b.profit) > 0) best.put(o.user, o);
            }
            List<Order> ranked = new ArrayList<>(best.values());
            ranked.sort((a, b) -> b.profit.compareTo(a.profit));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : ranked) {
                if (o.profit.signum() <= 0) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("uuId", String.valueOf(o.user.id));
                m.put("nickName", o.user.nickName);
                m.put("personalSign", "");
                m.put("headPic", "");
                m.put("stockName", o.name);
                m.put("buyDate", o.buyDate);
                List<Map<String, Object>> held = new ArrayList<>();
                for (Order h : orders) {
                    if (h.user == o.user && h.status == HOLDING) {
                        Map<String, Object> stock = new LinkedHashMap<>();
                        stock.put("orderNo", h.code);
                        stock.put("dealNo", h.name);
                        stock.put("code", h.code);
                        stock.put("name", String.valueOf(h.id));
                        stock.put("fee", h.buyPrice.doubleValue());
                        stock.put("quantity", h.count);
                        stock.put("type", h.fundType);
                        stock.put("statusCode", h.status);
                        held.add(stock);
                    }
                }
                m.put("orderList", held);
                list.add(m);
            }
            return Reply.ok(page(call, list));
        }
    }

    private synchronized List<Map<String, Object>> profitRanking(int max) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : sold(null, CASH)) {
            if (o.profit.signum() > 0) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("nickName", o.user.nickName);
                m.put("profit", o.profit.doubleValue());
                list.add(m);
            }
        }
        list.sort((a, b) -> Double.compare((Double) b.get("profit"), (Double) a.get("profit")));
        return list.subList(0, Math.min(max, list.size()));
    }

    private synchronized BigDecimal totalProfit() {
        BigDecimal total = BigDecimal.ZERO;
        for (Order o : sold(null, CASH)) total = total.add(o.profit);
        return total;
    }
}
