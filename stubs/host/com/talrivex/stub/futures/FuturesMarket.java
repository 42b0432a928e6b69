package com.talrivex.stub.futures;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the futures exchange's price feed (not part of the app): a table of contracts whose
 * last prices move by a bounded random walk of whole price steps on every tick(). Quotes (last,
 * bid = last - step, ask = last + step, change against the previous close), the time-share
 * series and K-line bars come from these moving prices. All methods are synchronized.
 */
public class FuturesMarket {

    public static final class Contract {
        /** 合约ID（Product.contractId） */
        public final int id;
        public final String symbol;
        public final String month;
        public final String name;
        public final BigDecimal step;
        public final BigDecimal preClose;
        /** 每点价值 */
        public final BigDecimal multiple;
        BigDecimal last;
        int bidVolume = 10;
        int askVolume = 10;
        final List<BigDecimal> history = new ArrayList<>();
        final List<Long> times = new ArrayList<>();

        Contract(int id, String symbol, String month, String name, String preClose, String step, String multiple) {
            this.id = id;
            this.symbol = symbol;
            this.month = month;
            this.name = name;
            this.preClose = new BigDecimal(preClose);
            this.step = new BigDecimal(step);
            this.multiple = new BigDecimal(multiple);
            this.last = this.preClose;
        }

        public String instrumentId() {
            return symbol + month;
        }
    }

    private static final int HISTORY = 400;

    private final Map<String, Contract> contracts = new LinkedHashMap<>();
    private final Random random;

    public FuturesMarket(long seed) {
        random = new Random(seed);
        add(new Contract(1, "AU", "1712", "沪金", "280.50", "0.05", "1000"));
        add(new Contract(2, "AG", "1712", "沪银", "3900", "1", "15"));
        add(new Contract(3, "CL", "1712", "美原油", "48.20", "0.01", "1000"));
        add(new Contract(4, "GC", "1712", "美黄金", "1250.0", "0.1", "100"));
        add(new Contract(5, "HSI", "1712", "恒指", "25000", "1", "50"));
        add(new Contract(6, "CU", "1712", "沪铜", "48000", "10", "5"));
        add(new Contract(7, "RB", "1801", "螺纹钢", "3500", "1", "10"));
    }

    private void add(Contract contract) {
        contracts.put(contract.symbol, contract);
        long now = System.currentTimeMillis();
        for (int i = 60; i > 0; i--) {
            contract.history.add(contract.last);
            contract.times.add(now - i * 60000L);
        }
    }

    /**
     * The contract for a symbol or an instrument id ("AU" or "AU1712"); unknown ones get a contract
     * of their own (price 100, step 0.01) so that any listed product has a moving price.
     */
    public synchronized Contract contract(String code) {
        if (code == null) {
            return null;
        }
        String upper = code.toUpperCase(Locale.ROOT);
        Contract contract = contracts.get(upper);
        if (contract != null) {
            return contract;
        }
        for (Contract c : contracts.values()) {
            if (upper.equals(c.instrumentId())) {
                return c;
            }
        }
        String symbol = upper.replaceAll("[0-9]+$", "");
        if (symbol.isEmpty()) {
            symbol = upper;
        }
        contract = contracts.get(symbol);
        if (contract == null) {
            contract = new Contract(1000 + contracts.size(), symbol, upper.substring(symbol.length()).isEmpty() ? "1712" : upper.substring(symbol.length()),
                    symbol, "100.00", "0.01", "100");
            add(contract);
        }
        return contract;
    }

    /** The contract with this id, or null. */
    public synchronized Contract contractById(int id) {
        for (Contract c : contracts.values()) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    public synchronized List<Contract> contracts() {
        return new ArrayList<>(contracts.values());
    }

    /** Moves every contract by -2..+2 steps (never below one step). */
    public synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Contract c : contracts.values()) {
            int steps = random.nextInt(5) - 2;
            BigDecimal next = c.last.add(c.step.multiply(BigDecimal.valueOf(steps)));
            if (next.compareTo(c.step) < 0) {
                next = c.step;
            }
            c.last = next;
            c.bidVolume = 1 + random.nextInt(50);
            c.askVolume = 1 + random.nextInt(50);
            c.history.add(next);
            c.times.add(now);
            if (c.history.size() > HISTORY) {
                c.history.remove(0);
                c.times.remove(0);
            }
        }
    }

    /** Sets a contract's last price (tests use it to make profit and loss known). */
    public synchronized void setLast(String code, BigDecimal price) {
        contract(code).last = price;
    }

    public synchronized BigDecimal bid(String code) {
        Contract c = contract(code);
        return c.last.subtract(c.step);
    }

    public synchronized BigDecimal ask(String code) {
        Contract c = contract(code);
        return c.last.add(c.step);
    }

    /** One quote in FuturesQuotaData's field names. */
    public synchronized Map<String, Object> quote(String code) {
        Contract c = contract(code);
        Map<String, Object> q = new LinkedHashMap<>();
        BigDecimal change = c.last.subtract(c.preClose);
        q.put("instrumentID", c.instrumentId());
        q.put("lastPrice", c.last.doubleValue());
        q.put("preClosePrice", c.preClose.doubleValue());
        q.put("askPrice1", ask(code).doubleValue());
        q.put("askVolume1", c.askVolume);
        q.put("bidPrice1", bid(code).doubleValue());
        q.put("bidVolume1", c.bidVolume);
        q.put("priceChange", change.doubleValue());
        q.put("priceChangePercent", change.multiply(BigDecimal.valueOf(100))
                .divide(c.preClose, 2, RoundingMode.HALF_UP).doubleValue());
        return q;
    }

    /** Time-share points (TrendViewModel1: lastTime, lastPrice, type). */
    public synchronized List<Map<String, Object>> trend(String code) {
        Contract c = contract(code);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
        List<Map<String, Object>> points = new ArrayList<>();
        for (int i = 0; i < c.history.size(); i++) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("lastTime", format.format(new Date(c.times.get(i))));
            p.put("lastPrice", c.history.get(i).toPlainString());
            p.put("type", c.symbol);
            points.add(p);
        }
        return points;
    }

    /**
     * K-line bars (KlineModel's fields) of {@code minutes} ticks each from the price history,
     * oldest first.
     */
    public synchronized List<Map<String, Object>> kline(String code, int minutes) {
        Contract c = contract(code);
        int per = Math.max(1, Math.min(minutes, 20));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        List<Map<String, Object>> bars = new ArrayList<>();
        for (int start = 0; start < c.history.size(); start += per) {
            int end = Math.min(start + per, c.history.size());
            BigDecimal open = c.history.get(start);
            BigDecimal close = c.history.get(end - 1);
            BigDecimal high = open;
            BigDecimal low = open;
            for (int i = start; i < end; i++) {
                high = high.max(c.history.get(i));
                low = low.min(c.history.get(i));
            }
            Map<String, Object> bar = new LinkedHashMap<>();
            bar.put("instrumentID", c.instrumentId());
            bar.put("time", format.format(new Date(c.times.get(start))));
            bar.put("openPrice", open.doubleValue());
            bar.put("highPrice", high.doubleValue());
            bar.put("lowPrice", low.doubleValue());
            bar.put("closePrice", close.doubleValue());
            bar.put("volume", (long) (end - start) * 10);
            bars.add(bar);
        }
        return bars;
    }
}
