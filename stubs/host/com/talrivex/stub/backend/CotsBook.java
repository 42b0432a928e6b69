package com.talrivex.stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The spot-commodity (cots) trade server of the backend stand-in: trade accounts with their own
 * login token, cash, one net position per ware, entrusts, deals and stop orders, and its own
 * moving price table (one price per ware code, a random walk of one tick a second, within ±10% of
 * the day's open). Market entrusts fill at the current price (buy at the ask, sell at the bid);
 * limit entrusts wait until the price crosses them; stop orders close the position when the price
 * reaches the stop loss or the take profit; revoking removes an open entrust. Margin is 10% of the
 * amount, the fee 0.08% of it. Every method is synchronized on the book. When it follows a quote
 * source (the futures quote stand-in's prices, see {@link #follow}), a moving ware takes that price
 * instead of its own walk, so fills and the pushed quotes agree.
 */
public class CotsBook {

    public static final double MARGIN_RATE = 0.1;
    public static final double FEE_RATE = 0.0008;
    public static final double TICK = 1;

    public static final String STATUS_ENTRUSTED = "6";
    public static final String STATUS_FILLED = "7";
    public static final String STATUS_REVOKED = "-2";

    /** One entrust: a market (0), limit (1) or stop (2) order, as EntrustOrder reads it. */
    public static class Order {
        public String id, serialNo, billNo, orderType, orderStatus, state = "", buyOrSal, wareId;
        public double price, conPrice, upPrice, downPrice;
        public int num, contNum;
        public String createTime, fDate;
        transient long created;
    }

    /** One fill, as BargainOrder reads it. */
    public static class Deal {
        public String date, contNo, wareId, buyOrSal, bargainTime;
        public double conPrice, contQty, tmpMoney;
        public int contNum;
    }

    public static class Position {
        public String side;
        public int qty;
        public double price;
    }

    public static class Account {
        public final String traderId;
        public final long userId;
        public String password;
        public String token, httpToken;
        public double cash;
        public final Map<String, Position> positions = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();
        public final List<Deal> deals = new ArrayList<>();

        Account(String traderId, long userId, String password) {
            this.traderId = traderId;
            this.userId = userId;
            this.password = password;
        }
    }

    private static class Ware {
        final double open;
        double price;
        long movedAt;

        Ware(double open, long now) {
            this.open = open;
            this.price = open;
            this.movedAt = now;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Ware> wares = new LinkedHashMap<>();
    private final Random random = new Random();
    private boolean moving = true;
    private long nextId = 1;
    private java.util.function.Function<String, Double> quotes;

    // ---- accounts ----

    /** Opens the user's trade account (one per user); returns it, or the existing one. */
    public synchronized Account openAccount(State.User user, String password) {
        for (Account account : accounts.values()) {
            if (account.userId == user.id) {
                return account;
            }
        }
        Account account = new Account(String.valueOf(880000 + user.id), user.id, password);
        accounts.put(account.traderId, account);
        return account;
    }

    /** A new trade token pair for the account; null when the trader id or password is wrong. */
    public synchronized Account login(String traderId, String password) {
        Account account = accounts.get(traderId);
        if (account == null || password == null || !password.equals(account.password)) {
            return null;
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.httpToken = UUID.randomUUID().toString().replace("-", "");
        return account;
    }

    public synchronized void logout(Account account) {
        account.token = null;
        account.httpToken = null;
    }

    /** The account the trade token belongs to, or null. */
    public synchronized Account byToken(String token, String traderId) {
        Account account = traderId == null ? null : accounts.get(traderId);
        if (account == null || token == null || !token.equals(account.token)) {
            return null;
        }
        return account;
    }

    /** The account the trade token belongs to, when the call names no trader id. */
    public synchronized Account byTokenOnly(String token) {
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account accountOf(State.User user) {
        for (Account account : accounts.values()) {
            if (account.userId == user.id) {
                return account;
            }
        }
        return null;
    }

    public synchronized void addCash(Account account, double amount) {
        account.cash += amount;
    }

    // ---- prices ----

    /** Stops (false) or restarts the random walk; a stopped price changes only by setPrice. */
    public synchronized void setMoving(boolean moving) {
        this.moving = moving;
    }

    /** Prices moving wares by a quote source (code -> last price, null for a code it lacks). */
    public synchronized void follow(java.util.function.Function<String, Double> quotes) {
        this.quotes = quotes;
    }

    /** Sets a ware's price (tests, or a market jump) and lets waiting orders react. */
    public synchronized void setPrice(String wareId, double price) {
        ware(wareId).price = price;
        matchAll();
    }

    public synchronized double last(String wareId) {
        move();
        return ware(wareId).price;
    }

    public synchronized double ask(String wareId) {
        return last(wareId) + TICK;
    }

    public synchronized double bid(String wareId) {
        return last(wareId);
    }

    public synchronized double open(String wareId) {
        return ware(wareId).open;
    }

    /** Spot wares are priced by their code: the letters of the ware id. */
    static String code(String wareId) {
        return wareId == null ? "" : wareId.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
    }

    private Ware ware(String wareId) {
        String code = code(wareId);
        Ware ware = wares.get(code);
        if (ware == null) {
            Double quoted = quotes != null && moving ? quotes.apply(code) : null;
            ware = new Ware(quoted != null ? quoted : openPrice(code), System.currentTimeMillis());
            wares.put(code, ware);
        }
        return ware;
    }

    private static double openPrice(String code) {
        switch (code) {
            case "AG":
                return 4000;
            case "CU":
                return 48000;
            case "NI":
                return 90000;
            case "AL":
                return 14000;
            case "PT":
                return 230;
            case "PD":
                return 180;
            default:
                return 1000;
        }
    }

    /** One tick of the walk for every elapsed second, then the waiting orders are matched. */
    private void move() {
        long now = System.currentTimeMillis();
        boolean moved = false;
        for (Map.Entry<String, Ware> entry : wares.entrySet()) {
            Double quoted = quotes != null && moving ? quotes.apply(entry.getKey()) : null;
            if (quoted != null) {
                moved |= quoted != entry.getValue().price;
                entry.getValue().price = quoted;
                entry.getValue().movedAt = now;
            }
        }
        for (Ware ware : wares.values()) {
            long steps = Math.min((now - ware.movedAt) / 1000, 600);
            if (steps <= 0) {
                continue;
            }
            ware.movedAt += steps * 1000;
            if (!moving) {
                continue;
            }
            for (long i = 0; i < steps; i++) {
                double next = ware.price + (random.nextInt(3) - 1) * TICK;
                if (Math.abs(next - ware.open) <= ware.open * 0.1) {
                    ware.price = next;
                }
            }
            moved = true;
        }
        if (moved) {
            matchAll();
        }
    }

    // ---- orders ----

    /**
     * A market (0) or limit (1) entrust. Null side means the order closes the ware's position.
     * Returns the order, or throws IllegalStateException with the message for the user.
     */
    public synchronized Order entrust(Account account, String orderType, String wareId, String side,
                                      double limitPrice, int num, double upPrice, double downPrice) {
        move();
        if (num <= 0) {
            throw new IllegalStateException("委托数量有误");
        }
        Position position = account.positions.get(wareId);
        if (side == null || side.isEmpty()) {
            if (position == null) {
                throw new IllegalStateException("请选择买卖方向");
            }
            side = opposite(position.side);
        }
        side = side.toUpperCase(Locale.ROOT);
        if ("1".equals(orderType) && limitPrice <= 0) {
            throw new IllegalStateException("请输入委托价格");
        }
        double price = "1".equals(orderType) ? limitPrice : ("B".equals(side) ? ask(wareId) : bid(wareId));
        int opening = num - closable(account, wareId, side);
        if (opening > 0 && available(account) < price * opening * (MARGIN_RATE + FEE_RATE)) {
            throw new IllegalStateException("可用资金不足");
        }
        Order order = newOrder(account, orderType, wareId, side, num);
        order.price = price;
        if (upPrice > 0 && downPrice > 0) {
            order.upPrice = upPrice;
            order.downPrice = downPrice;
        }
        if ("0".equals(orderType) || crosses(order)) {
            fill(account, order, "1".equals(orderType) ? limitPrice : price);
        }
        return order;
    }

    /** A stop order on the ware's position: it closes num lots at the stop loss or take profit. */
    public synchronized Order stop(Account account, String wareId, int num, double upPrice, double downPrice) {
        move();
        Position position = account.positions.get(wareId);
        if (position == null) {
            throw new IllegalStateException("没有可设置的持仓");
        }
        if (num <= 0 || num > stopAvailable(account, wareId)) {
            throw new IllegalStateException("可设置手数不足");
        }
        if (upPrice <= 0 && downPrice <= 0) {
            throw new IllegalStateException("请设置止盈止损价格");
        }
        Order order = newOrder(account, "2", wareId, position.side, num);
        order.state = "A";
        order.upPrice = upPrice;
        order.downPrice = downPrice;
        order.price = downPrice;
        order.billNo = "T" + order.id;
        return order;
    }

    /** Lots of the position not yet under a stop order. */
    public synchronized int stopAvailable(Account account, String wareId) {
        Position position = account.positions.get(wareId);
        if (position == null) {
            return 0;
        }
        int stopped = 0;
        for (Order order : account.orders) {
            if ("2".equals(order.orderType) && "A".equals(order.state) && order.wareId.equals(wareId)) {
                stopped += order.num;
            }
        }
        return Math.max(0, position.qty - stopped);
    }

    /** Revokes an open entrust (by serial number) or a live stop order (by bill number). */
    public synchronized boolean revoke(Account account, String serialOrBill, String orderId) {
        for (Order order : account.orders) {
            boolean named = serialOrBill != null && (serialOrBill.equals(order.serialNo) || serialOrBill.equals(order.billNo))
                    || orderId != null && orderId.equals(order.id);
            if (!named) {
                continue;
            }
            if ("2".equals(order.orderType)) {
                if (!"A".equals(order.state)) {
                    return false;
                }
                order.state = "D";
                order.orderStatus = STATUS_REVOKED;
                return true;
            }
            if (!STATUS_ENTRUSTED.equals(order.orderStatus)) {
                return false;
            }
            order.orderStatus = STATUS_REVOKED;
            return true;
        }
        return false;
    }

    public synchronized Order order(Account account, String id) {
        move();
        for (Order order : account.orders) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** Entrusts (types 0, 1) or stop orders (type 2) of a ware, newest first; open ones only if asked. */
    public synchronized List<Order> orders(Account account, String wareId, boolean stops, boolean openOnly) {
        move();
        List<Order> list = new ArrayList<>();
        for (int i = account.orders.size() - 1; i >= 0; i--) {
            Order order = account.orders.get(i);
            if (wareId != null && !wareId.equals(order.wareId) || "2".equals(order.orderType) != stops) {
                continue;
            }
            if (openOnly && !(stops ? "A".equals(order.state) : STATUS_ENTRUSTED.equals(order.orderStatus))) {
                continue;
            }
            list.add(order);
        }
        return list;
    }

    public synchronized List<Deal> deals(Account account, String wareId) {
        move();
        List<Deal> list = new ArrayList<>();
        for (int i = account.deals.size() - 1; i >= 0; i--) {
            Deal deal = account.deals.get(i);
            if (wareId == null || wareId.equals(deal.wareId)) {
                list.add(deal);
            }
        }
        return list;
    }

    public synchronized Position position(Account account, String wareId) {
        move();
        return account.positions.get(wareId);
    }

    // ---- money ----

    public synchronized double margin(Account account) {
        double margin = 0;
        for (Position position : account.positions.values()) {
            margin += position.price * position.qty * MARGIN_RATE;
        }
        return margin;
    }

    /** Margin held by open limit entrusts. */
    public synchronized double frozen(Account account) {
        double frozen = 0;
        for (Order order : account.orders) {
            if ("1".equals(order.orderType) && STATUS_ENTRUSTED.equals(order.orderStatus)) {
                frozen += order.price * order.num * MARGIN_RATE;
            }
        }
        return frozen;
    }

    public synchronized double floating(Account account) {
        move();
        double profit = 0;
        for (Map.Entry<String, Position> entry : account.positions.entrySet()) {
            Position position = entry.getValue();
            double now = "B".equals(position.side) ? bid(entry.getKey()) : ask(entry.getKey());
            profit += (now - position.price) * position.qty * ("B".equals(position.side) ? 1 : -1);
        }
        return profit;
    }

    public synchronized double available(Account account) {
        return account.cash + floating(account) - margin(account) - frozen(account);
    }

    // ---- matching ----

    private Order newOrder(Account account, String orderType, String wareId, String side, int num) {
        Order order = new Order();
        order.id = String.valueOf(nextId++);
        order.serialNo = "S" + order.id;
        order.orderType = orderType;
        order.orderStatus = STATUS_ENTRUSTED;
        order.buyOrSal = side;
        order.wareId = wareId;
        order.num = num;
        order.created = System.currentTimeMillis();
        order.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(order.created));
        order.fDate = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(order.created));
        account.orders.add(order);
        return order;
    }

    private static String opposite(String side) {
        return "B".equals(side) ? "S" : "B";
    }

    private int closable(Account account, String wareId, String side) {
        Position position = account.positions.get(wareId);
        return position != null && !position.side.equals(side) ? position.qty : 0;
    }

    /** A limit buy fills once the ask is at or below its price, a limit sell once the bid is at or above. */
    private boolean crosses(Order order) {
        return "B".equals(order.buyOrSal) ? ask(order.wareId) <= order.price : bid(order.wareId) >= order.price;
    }

    private void matchAll() {
        for (Account account : accounts.values()) {
            for (Order order : new ArrayList<>(account.orders)) {
                if ("1".equals(order.orderType) && STATUS_ENTRUSTED.equals(order.orderStatus) && crosses(order)) {
                    fill(account, order, order.price);
                } else if ("2".equals(order.orderType) && "A".equals(order.state)) {
                    triggerStop(account, order);
                }
            }
        }
    }

    /**
     * A stop on a long closes at the bid when it falls to the stop loss or rises to the take
     * profit; on a short, at the ask when it rises to the stop loss or falls to the take profit.
     */
    private void triggerStop(Account account, Order stop) {
        boolean longSide = "B".equals(stop.buyOrSal);
        double now = longSide ? bid(stop.wareId) : ask(stop.wareId);
        boolean hit = longSide
                ? stop.downPrice > 0 && now <= stop.downPrice || stop.upPrice > 0 && now >= stop.upPrice
                : stop.downPrice > 0 && now >= stop.downPrice || stop.upPrice > 0 && now <= stop.upPrice;
        if (!hit) {
            return;
        }
        stop.state = "C";
        Position position = account.positions.get(stop.wareId);
        if (position == null || !position.side.equals(stop.buyOrSal)) {
            return;
        }
        Order close = newOrder(account, "0", stop.wareId, opposite(stop.buyOrSal), Math.min(stop.num, position.qty));
        close.price = now;
        fill(account, close, now);
        stop.orderStatus = STATUS_FILLED;
        stop.conPrice = now;
        stop.contNum = close.num;
    }

    private void fill(Account account, Order order, double price) {
        order.orderStatus = STATUS_FILLED;
        order.conPrice = price;
        order.contNum = order.num;
        int left = order.num;
        Position position = account.positions.get(order.wareId);
        if (position != null && !position.side.equals(order.buyOrSal)) {
            int closed = Math.min(left, position.qty);
            account.cash += (price - position.price) * closed * ("B".equals(position.side) ? 1 : -1);
            position.qty -= closed;
            left -= closed;
            if (position.qty == 0) {
                account.positions.remove(order.wareId);
                for (Order stop : account.orders) {
                    if ("2".equals(stop.orderType) && "A".equals(stop.state) && stop.wareId.equals(order.wareId)) {
                        stop.state = "B";
                    }
                }
                position = null;
            }
        }
        if (left > 0) {
            if (position == null) {
                position = new Position();
                position.side = order.buyOrSal;
                account.positions.put(order.wareId, position);
            }
            position.price = (position.price * position.qty + price * left) / (position.qty + left);
            position.qty += left;
        }
        double fee = price * order.num * FEE_RATE;
        account.cash -= fee;
        Deal deal = new Deal();
        long now = System.currentTimeMillis();
        deal.date = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now));
        deal.bargainTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(now));
        deal.contNo = "C" + order.id;
        deal.wareId = order.wareId;
        deal.buyOrSal = order.buyOrSal;
        deal.conPrice = price;
        deal.contNum = order.num;
        deal.contQty = price * order.num;
        deal.tmpMoney = fee;
        account.deals.add(deal);
        if (left > 0 && order.upPrice > 0 && order.downPrice > 0) {
            Order stop = newOrder(account, "2", order.wareId, position.side, left);
            stop.state = "A";
            stop.upPrice = order.upPrice;
            stop.downPrice = order.downPrice;
            stop.price = order.downPrice;
            stop.billNo = "T" + stop.id;
        }
    }
}
