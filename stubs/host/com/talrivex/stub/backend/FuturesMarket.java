// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The futures quotes of the backend's {@link Market} (its contracts and moving last prices; one
 * price source for the hall, the quote socket and the order book): a tick moves the prices, the
 * quote has bid = last - step and ask = last + step, and the ticks seen are kept as the
 * time-share series and the K-line bars. Every method is synchronized on the Market.
 */
public class FuturesMarket {

    private static final int HISTORY = 400;

    private final Market market;
    private final Map<String, List<BigDecimal>> prices = new LinkedHashMap<>();
    private final Map<String, List<Long>> times = new LinkedHashMap<>();

    public FuturesMarket(Market market) {
        this.market = market;
    }

    /** The contract for a symbol or an instrument id, any case ("au", "AU1812"), or null. */
    public Market.Contract contract(String code) {
        return code == null ? null : market.contract(code.toUpperCase(Locale.ROOT));
    }

    public Market.Contract contractById(int contractId) {
        synchronized (market) {
            for (List<Market.Contract> list : market.groups(false).values()) {
                for (Market.Contract contract : list) {
                    if (contract.contractId == contractId) {
                        return contract;
                    }
                }
            }
            return null;
        }
    }

    /** Moves the prices (the Market's tick) and records them. */
    public void tick() {
        synchronized (market) {
            market.tickAndQuote();
            long now = System.currentTimeMillis();
            for (List<Market.Contract> list : market.groups(false).values()) {
                for (Market.Contract contract : list) {
                    record(contract, now);
                }
            }
        }
    }

    private void record(Market.Contract contract, long now) {
        List<BigDecimal> p = history(contract);
        List<Long> t = times.get(contract.instrumentId());
        p.add(contract.lastPrice);
        t.add(now);
        if (p.size() > HISTORY) {
            p.remove(0);
            t.remove(0);
        }
    }

    private List<BigDecimal> history(Market.Contract contract) {
        List<BigDecimal> p = prices.get(contract.instrumentId());
        if (p == null) {
            p = new ArrayList<>();
            List<Long> t = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 60; i > 0; i--) {
                p.add(contract.lastPrice);
                t.add(now - i * 60000L);
            }
            prices.put(contract.instrumentId(), p);
            times.put(contract.instrumentId(), t);
        }
        return p;
    }

    /** Sets a contract's last price (tests use it to make profit and loss known). */
    public void setLast(String code, BigDecimal price) {
        synchronized (market) {
            contract(code).lastPrice = price;
        }
    }

    public BigDecimal step(Market.Contract contract) {
        return new BigDecimal(contract.priceIncrement);
    }

    public BigDecimal last(String code) {
        synchronized (market) {
            return contract(code).lastPrice;
        }
    }

    public BigDecimal bid(String code) {
        synchronized (market) {
            Market.Contract c = contract(code);
            return c.lastPrice.subtract(step(c));
        }
    }

    public BigDecimal ask(String code) {
        synchronized (market) {
            Market.Contract c = contract(code);
            return c.lastPrice.add(step(c));
        }
    }

    /** One quote in FuturesQuotaData's field names; null for an unknown contract. */
    public Map<String, Object> quote(String code) {
        synchronized (market) {
            Market.Contract c = contract(code);
            if (c == null) {
                return null;
            }
            Map<String, Object> q = new LinkedHashMap<>();
            BigDecimal change = c.lastPrice.subtract(c.preClosePrice);
            q.put("instrumentID", c.instrumentId());
            q.put("lastPrice", c.lastPrice.doubleValue());
            q.put("preClosePrice", c.preClosePrice.doubleValue());
            q.put("askPrice1", ask(code).doubleValue());
            q.put("askVolume1", 1 + Math.abs(c.lastPrice.hashCode()) % 50);
            q.put("bidPrice1", bid(code).doubleValue());
            q.put("bidVolume1", 1 + Math.abs(c.lastPrice.hashCode() / 7) % 50);
            q.put("priceChange", change.doubleValue());
            // 涨跌幅是比例（0.0123 即 1.23%），界面用 FinancialUtil.formatPercent 显示
            q.put("priceChangePercent", change.divide(c.preClosePrice, 4, RoundingMode.HALF_UP).doubleValue());
            return q;
        }
    }

    /** Time-share points (TrendViewModel1: lastTime, lastPrice, type). */
    public List<Map<String, Object>> trend(String code) {
        synchronized (market) {
            Market.Contract c = contract(code);
            List<Map<String, Object>> points = new ArrayList<>();
            if (c == null) {
                return points;
            }
            List<BigDecimal> p = history(c);
            List<Long> t = times.get(c.instrumentId());
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
            for (int i = 0; i < p.size(); i++) {
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("lastTime", format.format(new Date(t.get(i))));
                point.put("lastPrice", p.get(i).toPlainString());
                point.put("type", c.symbol);
                points.add(point);
            }
            return points;
        }
    }

    /** K-line bars (KlineModel's fields), one per {@code minutes} recorded ticks, oldest first. */
    public List<Map<String, Object>> kline(String code, int minutes) {
        synchronized (market) {
            Market.Contract c = contract(code);
            List<Map<String, Object>> bars = new ArrayList<>();
            if (c == null) {
                return bars;
            }
            List<BigDecimal> p = history(c);
            List<Long> t = times.get(c.instrumentId());
            int per = Math.max(1, Math.min(minutes, 20));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            for (int start = 0; start < p.size(); start += per) {
                int end = Math.min(start + per, p.size());
                BigDecimal high = p.get(start);
                BigDecimal low = p.get(start);
                for (int i = start; i < end; i++) {
                    high = high.max(p.get(i));
                    low = low.min(p.get(i));
                }
                Map<String, Object> bar = new LinkedHashMap<>();
                bar.put("instrumentID", c.instrumentId());
                bar.put("time", format.format(new Date(t.get(start))));
                bar.put("openPrice", p.get(start).doubleValue());
                bar.put("highPrice", high.doubleValue());
                bar.put("lowPrice", low.doubleValue());
                bar.put("closePrice", p.get(end - 1).doubleValue());
                bar.put("volume", (long) (end - start) * 10);
                bars.add(bar);
            }
            return bars;
        }
    }
}
