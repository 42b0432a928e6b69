package com.talrivex.stub.futures;

import com.talrivex.stub.backend.FuturesMarket;
import com.talrivex.stub.backend.Market;
import com.talrivex.stub.backend.State;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the futures trading back office (not part of the app): trading plans, orders and
 * positions for cash (fund type 0, the user's balance, once the cash account is opened) and score
 * (fund type 1, the user's score, once the score account is activated). An order fills at the current tick (long at the ask,
 * short at the bid) and takes margin plus fee (less the coupons used); closing fills at the tick
 * then (long at the bid, short at the ask), computes profit = price difference x lots x value per
 * point, and pays back margin plus profit. All methods are synchronized.
 */
public class FuturesExchange {

    public static final int FUND_CASH = 0;
    public static final int FUND_SCORE = 1;
    /** Score granted when the score account is activated. */
    public static final int ACTIVATION_SCORE = 100000;

    public static final int STATUS_POSITION = 3;
    public static final int STATUS_SOLD = 6;

    /** An error the back office answers with: code and message. */
    public static final class Refusal extends Exception {
        public final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A trading plan (GoldStockTrader). */
    public static final class Trader {
        public final int id;
        public final int fundType;
        public final BigDecimal cashFund;
        public final BigDecimal counterFee;
        public final int[] traderCount = {1, 2, 5, 10};
        public final double[] maxProfits = {500, 1000, 2000};

        Trader(int id, int fundType, String cashFund, String counterFee) {
            this.id = id;
            this.fundType = fundType;
            this.cashFund = new BigDecimal(cashFund);
            this.counterFee = new BigDecimal(counterFee);
        }

        public Map<String, Object> toJson() {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", id);
            t.put("fundType", fundType);
            t.put("cashFund", cashFund.doubleValue());
            t.put("counterFee", counterFee.doubleValue());
            t.put("maxLoss", cashFund.doubleValue());
            t.put("maxProfits", maxProfits);
            t.put("defaultProfit", maxProfits[1]);
            t.put("traderCount", traderCount);
            t.put("rate", 1.0);
            t.put("isDefault", true);
            return t;
        }
    }

    public static final class Order {
        public final int id;
        public final long userId;
        public final String nickName;
        public final Market.Contract contract;
        public final int fundType;
        public final int tradeType;
        public final int count;
        public final BigDecimal buyPrice;
        public final String buyDate;
        public final BigDecimal cashFund;
        public final BigDecimal counterFee;
        public final int stopProfit;
        public int status = STATUS_POSITION;
        public BigDecimal salePrice;
        public String saleDate;
        public BigDecimal lossProfit;

        Order(int id, State.User user, Market.Contract contract, int fundType, int tradeType, int count,
              BigDecimal buyPrice, BigDecimal cashFund, BigDecimal counterFee, int stopProfit) {
            this.id = id;
            this.userId = user.id;
            this.nickName = user.nickName;
            this.contract = contract;
            this.fundType = fundType;
            this.tradeType = tradeType;
            this.count = count;
            this.buyPrice = buyPrice;
            this.buyDate = now();
            this.cashFund = cashFund;
            this.counterFee = counterFee;
            this.stopProfit = stopProfit;
        }

        /** Profit if closed at the given price. */
        public BigDecimal profitAt(BigDecimal closePrice) {
            BigDecimal diff = tradeType == 0 ? closePrice.subtract(buyPrice) : buyPrice.subtract(closePrice);
            return diff.multiply(BigDecimal.valueOf(count)).multiply(new BigDecimal(contract.multiple)).setScale(2, RoundingMode.HALF_UP);
        }

        /** FuturesModel's fields. */
        public Map<String, Object> toPosition() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("fundType", fundType);
            m.put("tradeType", tradeType);
            m.put("status", status);
            m.put("count", count);
            m.put("buyPrice", buyPrice.doubleValue());
            m.put("buyDateTime", buyDate);
            m.put("stopLoss", cashFund.doubleValue());
            m.put("stopProfit", (double) stopProfit);
            return m;
        }

        /** FuturesTradeRecord's fields. */
        public Map<String, Object> toRecord() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("displayId", String.format(Locale.ROOT, "F%08d", id));
            m.put("fundType", fundType);
            m.put("tradeType", tradeType);
            m.put("count", count);
            m.put("buyPrice", buyPrice.doubleValue());
            m.put("salePrice", salePrice == null ? null : salePrice.doubleValue());
            m.put("buyDate", buyDate);
            m.put("saleDate", saleDate);
            m.put("sysSetSaleDate", "");
            m.put("cashFund", cashFund.doubleValue());
            m.put("counterFee", counterFee.doubleValue());
            m.put("lossProfit", lossProfit == null ? 0 : lossProfit.doubleValue());
            m.put("rate", 1.0);
            m.put("saleOperationResId", "用户平仓");
            return m;
        }
    }

    private final State state;
    private final FuturesMarket market;
    private final List<Trader> traders = Arrays.asList(
            new Trader(1, FUND_CASH, "500", "10"),
            new Trader(2, FUND_SCORE, "10000", "10"));
    private final List<Order> orders = new ArrayList<>();
    private int nextOrderId = 1;

    public FuturesExchange(State state, FuturesMarket market) {
        this.state = state;
        this.market = market;
    }

    public FuturesMarket getMarket() {
        return market;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    public synchronized List<Trader> traders() {
        return traders;
    }

    public synchronized boolean isScoreActive(State.User user) {
        synchronized (state) {
            return user.scoreAccountOpened;
        }
    }

    /** Activates the score account once and grants ACTIVATION_SCORE. */
    public synchronized int activateScore(State.User user) throws Refusal {
        synchronized (state) {
            if (user.scoreAccountOpened) {
                throw new Refusal(44040, "积分账户已激活");
            }
            user.scoreAccountOpened = true;
        }
        state.changeScore(user, ACTIVATION_SCORE, "积分账户激活赠送");
        return ACTIVATION_SCORE;
    }

    /**
     * Places an order filled at the current tick. Refusals: unknown plan or lot count (44001),
     * unopened cash account (49999) or score account (49997), too little money or score (44007).
     */
    public synchronized Order buy(State.User user, int traderId, int tradeType, int count, String futuresCode,
                                  int stopProfit, List<String> couponIds) throws Refusal {
        Trader trader = null;
        for (Trader t : traders) {
            if (t.id == traderId) {
                trader = t;
            }
        }
        if (trader == null) {
            throw new Refusal(44001, "交易方案不存在");
        }
        if (count <= 0 || Arrays.stream(trader.traderCount).noneMatch(c -> c == count)) {
            throw new Refusal(44001, "下单手数不正确");
        }
        if (tradeType != 0 && tradeType != 1) {
            throw new Refusal(44001, "买入方向不正确");
        }
        Market.Contract contract = market.contract(futuresCode);
        if (contract == null || contract.tradingStatus != 1) {
            throw new Refusal(44001, "该合约当前不可交易");
        }
        BigDecimal margin = trader.cashFund.multiply(BigDecimal.valueOf(count));
        BigDecimal fee = trader.counterFee.multiply(BigDecimal.valueOf(count));
        BigDecimal cost = margin.add(fee);
        if (trader.fundType == FUND_CASH) {
            synchronized (state) {
                if (!user.cashAccountOpened) {
                    throw new Refusal(49999, "现金账户未开通，暂不支持现金交易");
                }
            }
            List<State.Coupon> used = new ArrayList<>();
            BigDecimal discount = BigDecimal.ZERO;
            for (State.Coupon coupon : user.coupons) {
                if (coupon.status == 0 && couponIds.contains(String.valueOf(coupon.id))) {
                    used.add(coupon);
                    discount = discount.add(coupon.amount);
                }
            }
            cost = cost.subtract(discount.min(fee));
            if (user.balance.compareTo(cost) < 0) {
                throw new Refusal(44007, "您的余额不足，请先充值");
            }
            for (State.Coupon coupon : used) {
                coupon.status = 1;
            }
            state.deposit(user, cost.negate());
            // the fee paid (less coupons) is the user's net consumption; the inviter earns commission on it
            BigDecimal paidFee = fee.subtract(discount.min(fee));
            state.promotion.recordTrade(user, paidFee, count, paidFee);
        } else {
            if (!isScoreActive(user)) {
                throw new Refusal(49997, "积分账户未激活，请先激活");
            }
            if (BigDecimal.valueOf(user.score).compareTo(cost) < 0) {
                throw new Refusal(44007, "您的积分不足");
            }
            state.changeScore(user, -cost.intValue(), "积分交易下单");
        }
        BigDecimal price = tradeType == 0 ? market.ask(contract.symbol) : market.bid(contract.symbol);
        Order order = new Order(nextOrderId++, user, contract, trader.fundType, tradeType, count, price,
                trader.cashFund, trader.counterFee, stopProfit);
        orders.add(order);
        state.market.changePositions(user, contract.instrumentId(), trader.fundType == FUND_CASH, 1);
        return order;
    }

    public synchronized Order order(State.User user, int id) {
        for (Order order : orders) {
            if (order.id == id && order.userId == user.id) {
                return order;
            }
        }
        return null;
    }

    /**
     * Closes an open position at the current tick and pays margin plus profit back (a loss never
     * takes more than the margin). Null when the order is not the user's open position.
     */
    public synchronized Order sell(State.User user, int id) {
        Order order = order(user, id);
        if (order == null || order.status != STATUS_POSITION) {
            return null;
        }
        BigDecimal price = order.tradeType == 0 ? market.bid(order.contract.symbol) : market.ask(order.contract.symbol);
        BigDecimal margin = order.cashFund.multiply(BigDecimal.valueOf(order.count));
        BigDecimal profit = order.profitAt(price).max(margin.negate());
        order.salePrice = price;
        order.saleDate = now();
        order.lossProfit = profit;
        order.status = STATUS_SOLD;
        state.market.changePositions(user, order.contract.instrumentId(), order.fundType == FUND_CASH, -1);
        BigDecimal back = margin.add(profit);
        if (order.fundType == FUND_CASH) {
            state.deposit(user, back);
        } else {
            state.changeScore(user, back.intValue(), "积分交易平仓");
        }
        return order;
    }

    /** The user's orders of a fund type, optionally of one contract (contractId <= 0: all), newest first. */
    public synchronized List<Order> orders(State.User user, int fundType, int contractId, boolean settled) {
        Market.Contract contract = contractId > 0 ? market.contractById(contractId) : null;
        if (contractId > 0 && contract == null) {
            return new ArrayList<>();
        }
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.userId == user.id && order.fundType == fundType
                    && (contract == null || order.contract == contract)
                    && (settled == (order.status == STATUS_SOLD))) {
                list.add(order);
            }
        }
        return list;
    }

    /** The latest order anyone placed on the contract, or null. */
    public synchronized Order latest(String code) {
        Market.Contract contract = market.contract(code);
        if (contract == null) {
            return null;
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).contract == contract) {
                return orders.get(i);
            }
        }
        return null;
    }
}
