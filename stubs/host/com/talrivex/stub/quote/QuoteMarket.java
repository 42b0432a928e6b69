package com.talrivex.stub.quote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * STAND-IN market for the quote server stand-in (not part of the app): its own table of indexes,
 * stocks and industry blocks. Prices are a random walk: each {@link #tick()} is one trading minute
 * (9:30-11:30, 13:01-15:00) in which every trading stock and index moves, within the ±10% daily
 * limit for stocks; after 15:00 the day closes into the daily K-line history and a new day opens.
 * At start it holds 120 days of history and the first hour of today.
 */
public class QuoteMarket {
    public static final int MINUTES = 241;
    public static final int HALTED = 7;

    /** One minute of today's time-share: HHmm, price, average price, volume in lots. */
    public static class Minute {
        public final int time;
        public final double price;
        public final double avgPrice;
        public final long lots;

        Minute(int time, double price, double avgPrice, long lots) {
            this.time = time;
            this.price = price;
            this.avgPrice = avgPrice;
            this.lots = lots;
        }
    }

    /** One day's K-line: yyyyMMdd, open, high, low, close, volume in lots. */
    public static class Candle {
        public final int date;
        public final double open, high, low, close;
        public final long lots;

        Candle(int date, double open, double high, double low, double close, long lots) {
            this.date = date;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.lots = lots;
        }
    }

    /** A stock, index or block and its quote. Read it while holding the market's lock. */
    public static class Security {
        public final String code, codeType, name, letter;
        final boolean index;
        final double volatility;
        final long floatLots;
        final String block;
        public double preClose, open, high, low, price;
        public long lots;
        double amount;
        public int status;
        public final List<Minute> minutes = new ArrayList<>();
        public final List<Candle> history = new ArrayList<>();

        Security(String code, String codeType, String name, String letter, double price, boolean index,
                 long floatLots, String block) {
            this.code = code;
            this.codeType = codeType;
            this.name = name;
            this.letter = letter;
            this.preClose = price;
            this.index = index;
            this.volatility = index ? 0.0008 : 0.0025;
            this.floatLots = floatLots;
            this.block = block;
        }

        public double high52() {
            double high = this.high;
            for (Candle c : history.subList(Math.max(0, history.size() - 250), history.size())) high = Math.max(high, c.high);
            return high;
        }

        public double low52() {
            double low = this.low;
            for (Candle c : history.subList(Math.max(0, history.size() - 250), history.size())) low = Math.min(low, c.low);
            return low;
        }

        /** Traded share of the float today, a ratio. */
        public double turnover() {
            return floatLots <= 0 ? 0 : (double) lots / floatLots;
        }

        public double changeRatio() {
            return preClose <= 0 ? 0 : (price - preClose) / preClose;
        }
    }

    private final Random random = new Random();
    private final Map<String, Security> securities = new LinkedHashMap<>();
    private final Map<String, Security> blocks = new LinkedHashMap<>();
    private final Map<String, String> subscriptions = new LinkedHashMap<>();
    private int minute;
    private int date = nextDay(previousDay(toInt(java.time.LocalDate.now())));
    private Timer timer;

    public QuoteMarket() {
        index("1A0001", "XSHG.MRI", "上证指数", "SZZS", 3100);
        index("2A01", "XSHE.MRI", "深证成指", "SZCZ", 10200);
        block("BK0475", "银行", "YH");
        block("BK0477", "酿酒行业", "NJHY");
        block("BK0474", "保险", "BX");
        block("BK0456", "家电行业", "JDHY");
        block("BK0481", "汽车行业", "QCHY");
        block("BK0459", "电子元件", "DZYJ");
        stock("600000", "XSHG.ESA.M", "浦发银行", "PFYH", 7.32, 2935000000L, "BK0475");
        stock("600036", "XSHG.ESA.M", "招商银行", "ZSYH", 33.10, 2062000000L, "BK0475");
        stock("000001", "XSHE.ESA.SMSE", "平安银行", "PAYH", 10.45, 1940000000L, "BK0475");
        stock("601166", "XSHG.ESA.M", "兴业银行", "XYYH", 16.80, 2077000000L, "BK0475");
        stock("600519", "XSHG.ESA.M", "贵州茅台", "GZMT", 1688.00, 12560000L, "BK0477");
        stock("000858", "XSHE.ESA.SMSE", "五粮液", "WLY", 142.50, 38810000L, "BK0477");
        stock("601318", "XSHG.ESA.M", "中国平安", "ZGPA", 42.60, 1083000000L, "BK0474");
        stock("601628", "XSHG.ESA.M", "中国人寿", "ZGRS", 30.20, 2083000000L, "BK0474");
        stock("000651", "XSHE.ESA.SMSE", "格力电器", "GLDQ", 36.90, 561000000L, "BK0456");
        stock("000333", "XSHE.ESA.SMSE", "美的集团", "MDJT", 58.70, 682000000L, "BK0456");
        stock("002594", "XSHE.ESA.SMSE", "比亚迪", "BYD", 228.00, 116000000L, "BK0481");
        stock("600104", "XSHG.ESA.M", "上汽集团", "SQJT", 14.20, 1157000000L, "BK0481");
        stock("300750", "XSHE.ESA.GEM", "宁德时代", "NDSD", 185.00, 392000000L, "BK0459");
        stock("000725", "XSHE.ESA.SMSE", "京东方A", "JDFA", 4.05, 3442000000L, "BK0459");
        stock("600203", "XSHG.ESA.M", "ST福日", "STFR", 5.10, 24000000L, "BK0459");
        securities.get("000725").status = HALTED;
        for (Security s : securities.values()) makeHistory(s);
        for (Security s : securities.values()) openDay(s);
        for (int i = 0; i < 60; i++) tick();
    }

    private void index(String code, String type, String name, String letter, double price) {
        securities.put(code, new Security(code, type, name, letter, price, true, 0, null));
    }

    private void block(String code, String name, String letter) {
        blocks.put(code, new Security(code, "XBHS.HY", name, letter, 1000, true, 0, null));
    }

    private void stock(String code, String type, String name, String letter, double price, long floatLots, String block) {
        securities.put(code, new Security(code, type, name, letter, price, false, floatLots, block));
    }

    /** 120 past days walked backwards from the opening price, oldest first. */
    private void makeHistory(Security s) {
        double close = s.preClose;
        List<Candle> days = new ArrayList<>();
        int day = date;
        for (int i = 0; i < 120; i++) {
            day = previousDay(day);
            double open = close * (1 + random.nextGaussian() * s.volatility * 4);
            double high = Math.max(open, close) * (1 + Math.abs(random.nextGaussian()) * s.volatility * 3);
            double low = Math.min(open, close) * (1 - Math.abs(random.nextGaussian()) * s.volatility * 3);
            days.add(new Candle(day, round(open), round(high), round(low), round(close), dayLots(s)));
            close = open * (1 + random.nextGaussian() * s.volatility * 4);
        }
        Collections.reverse(days);
        s.history.addAll(days);
    }

    private long dayLots(Security s) {
        long base = s.index ? 200_000_000L : Math.max(10_000L, s.floatLots / 200);
        return (long) (base * (0.5 + random.nextDouble()));
    }

    private void openDay(Security s) {
        s.open = s.status == HALTED ? s.preClose : round(s.preClose * (1 + random.nextGaussian() * s.volatility * 2));
        s.price = s.high = s.low = s.open;
        s.lots = 0;
        s.amount = 0;
        s.minutes.clear();
    }

    /** One trading minute: every trading security moves once; after 15:00 the next day opens. */
    public synchronized void tick() {
        if (minute >= MINUTES) {
            date = nextDay(date);
            for (Security s : securities.values()) {
                s.history.add(new Candle(previousDay(date), s.open, s.high, s.low, s.price, s.lots));
                s.preClose = s.price;
                openDay(s);
            }
            minute = 0;
        }
        int time = timeOf(minute);
        for (Security s : securities.values()) {
            if (s.status == HALTED) continue;
            double next = s.price * (1 + random.nextGaussian() * s.volatility);
            if (!s.index) {
                next = Math.min(s.preClose * 1.1, Math.max(s.preClose * 0.9, next));
            }
            s.price = round(next);
            s.high = Math.max(s.high, s.price);
            s.low = Math.min(s.low, s.price);
            long lots = Math.max(1, dayLots(s) / MINUTES);
            s.lots += lots;
            s.amount += lots * s.price;
            s.minutes.add(new Minute(time, s.price, round(s.amount / s.lots), lots));
        }
        minute++;
    }

    /** The session: 1 trading (9:30-15:00), 0 closed after 15:00 until the next day opens. */
    public synchronized int marketStatus() {
        return minute < MINUTES ? 1 : 0;
    }

    /** Today's date, yyyyMMdd. */
    public synchronized int today() {
        return date;
    }

    /** Ticks every periodMillis on a daemon timer until {@link #stop()}. */
    public synchronized void start(long periodMillis) {
        stop();
        timer = new Timer("QuoteMarket", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, periodMillis, periodMillis);
    }

    public synchronized void stop() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    /** The stock or index with this code, a block by its code, or null. */
    public synchronized Security get(String code) {
        if (code == null) return null;
        Security s = securities.get(code);
        return s != null ? s : blocks.containsKey(code) ? blockQuote(code) : null;
    }

    /** Records that a session subscribed to a code (kept per code: the last session that asked). */
    public synchronized void subscribe(String token, String code) {
        subscriptions.put(code, token);
    }

    public synchronized boolean isSubscribed(String code) {
        return subscriptions.containsKey(code);
    }

    /** Blocks ranked by change, highest first, each quoted as the average of its members' change. */
    public synchronized List<Security> blockRanking() {
        List<Security> list = new ArrayList<>();
        for (String code : blocks.keySet()) list.add(blockQuote(code));
        list.sort(Comparator.comparingDouble(Security::changeRatio).reversed());
        return list;
    }

    /** The stocks of a block (all stocks for an empty code), by change: rising first when descending. */
    public synchronized List<Security> blockStocks(String block, boolean descending) {
        List<Security> list = new ArrayList<>();
        for (Security s : securities.values()) {
            if (!s.index && (block == null || block.isEmpty() || block.equals(s.block))) list.add(s);
        }
        Comparator<Security> byChange = Comparator.comparingDouble(Security::changeRatio);
        list.sort(descending ? byChange.reversed() : byChange);
        return list;
    }

    /** Stocks and indexes whose code or letters start with the query, or whose name holds it. */
    public synchronized List<Security> lookup(String query) {
        String q = query == null ? "" : query.trim().toUpperCase(Locale.ROOT);
        List<Security> list = new ArrayList<>();
        for (Security s : securities.values()) {
            if (s.code.startsWith(q) || s.letter.startsWith(q) || s.name.contains(q)) list.add(s);
        }
        return list;
    }

    private Security blockQuote(String code) {
        Security block = blocks.get(code);
        double change = 0;
        long lots = 0;
        int members = 0;
        for (Security s : securities.values()) {
            if (code.equals(s.block)) {
                change += s.changeRatio();
                lots += s.lots;
                members++;
            }
        }
        double ratio = members == 0 ? 0 : change / members;
        block.price = round(block.preClose * (1 + ratio));
        block.open = block.preClose;
        block.high = Math.max(block.preClose, block.price);
        block.low = Math.min(block.preClose, block.price);
        block.lots = lots;
        return block;
    }

    static int timeOf(int minute) {
        int m = minute <= 120 ? 9 * 60 + 30 + minute : 13 * 60 + (minute - 120);
        return m / 60 * 100 + m % 60;
    }

    private static double round(double price) {
        return Math.round(price * 100) / 100.0;
    }

    private static int toInt(java.time.LocalDate d) {
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    private static int previousDay(int yyyymmdd) {
        java.time.LocalDate d = java.time.LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
        do d = d.minusDays(1); while (d.getDayOfWeek().getValue() > 5);
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    private static int nextDay(int yyyymmdd) {
        java.time.LocalDate d = java.time.LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
        do d = d.plusDays(1); while (d.getDayOfWeek().getValue() > 5);
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }
}
