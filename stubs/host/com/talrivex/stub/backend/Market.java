package com.talrivex.stub.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The backend stand-in's futures market: contract groups with their products, each product's last
 * price (it moves one step every time the quotes are read) and the users' open positions counted
 * per contract (cash and score lobbies). Every method is synchronized on the Market.
 */
public class Market {

    /** One contract, with the fields the app's Product model reads. */
    public static class Contract {
        public final int contractId;
        public final int commodityId;
        public final String commodityName;
        public final String symbol;
        public final String lastTradeDateOrContractMonth;
        public final String exchange;
        public final String currency;
        public final String priceIncrement;
        public final String multiple;
        public final int customTag;
        public int tradingStatus = 1;
        final BigDecimal preClosePrice;
        BigDecimal lastPrice;

        Contract(int contractId, int commodityId, String commodityName, String symbol, String month,
                 String exchange, String currency, String priceIncrement, String multiple, int customTag,
                 String price) {
            this.contractId = contractId;
            this.commodityId = commodityId;
            this.commodityName = commodityName;
            this.symbol = symbol;
            this.lastTradeDateOrContractMonth = month;
            this.exchange = exchange;
            this.currency = currency;
            this.priceIncrement = priceIncrement;
            this.multiple = multiple;
            this.customTag = customTag;
            this.preClosePrice = new BigDecimal(price);
            this.lastPrice = preClosePrice;
        }

        public String instrumentId() {
            return symbol + lastTradeDateOrContractMonth;
        }
    }

    private final Map<String, List<Contract>> groups = new LinkedHashMap<>();
    private final Map<Long, Map<String, int[]>> positions = new LinkedHashMap<>();
    private final Random random = new Random(7);

    Market() {
        group("贵金属",
                new Contract(1, 1, "沪金", "AU", "1812", "SHFE", "CNY", "0.05", "1000", 1, "272.35"),
                new Contract(2, 2, "沪银", "AG", "1812", "SHFE", "CNY", "1", "15", 1, "3612"));
        group("能源化工",
                new Contract(1002, 1002, "美原油", "CL", "1809", "NYMEX", "USD", "0.01", "1000", 1, "68.42"),
                new Contract(7, 7, "沥青", "BU", "1812", "SHFE", "CNY", "2", "10", 0, "3290"));
        group("股指",
                new Contract(1101, 1101, "恒指", "HSI", "1808", "HKEX", "HKD", "1", "50", 0, "28450"),
                new Contract(5005, 5005, "A50", "CN", "1808", "SGX", "USD", "2.5", "1", 0, "10920"));
    }

    private void group(String title, Contract... contracts) {
        List<Contract> list = new ArrayList<>();
        for (Contract contract : contracts) {
            list.add(contract);
        }
        groups.put(title, list);
    }

    /** Group title to its contracts; with hotOnly only the contracts tagged hot (customTag 1). */
    public synchronized Map<String, List<Contract>> groups(boolean hotOnly) {
        Map<String, List<Contract>> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<Contract>> entry : groups.entrySet()) {
            List<Contract> list = new ArrayList<>();
            for (Contract contract : entry.getValue()) {
                if (!hotOnly || contract.customTag == 1) {
                    list.add(contract);
                }
            }
            if (!list.isEmpty()) {
                result.put(entry.getKey(), list);
            }
        }
        return result;
    }

    public synchronized Contract contract(String instrumentId) {
        for (List<Contract> list : groups.values()) {
            for (Contract contract : list) {
                if (contract.instrumentId().equals(instrumentId) || contract.symbol.equals(instrumentId)) {
                    return contract;
                }
            }
        }
        return null;
    }

    public synchronized BigDecimal lastPrice(Contract contract) {
        return contract.lastPrice;
    }

    /**
     * Every contract open for trading moves up to three price steps, then the quotes are read:
     * symbol, contract month, last and previous close prices.
     */
    public synchronized List<Map<String, String>> tickAndQuote() {
        List<Map<String, String>> quotes = new ArrayList<>();
        for (List<Contract> list : groups.values()) {
            for (Contract contract : list) {
                if (contract.tradingStatus == 1) {
                    BigDecimal step = new BigDecimal(contract.priceIncrement);
                    int steps = random.nextInt(7) - 3;
                    if (steps == 0) {
                        steps = 1;
                    }
                    BigDecimal next = contract.lastPrice.add(step.multiply(BigDecimal.valueOf(steps)));
                    if (next.signum() > 0) {
                        contract.lastPrice = next.setScale(step.scale(), RoundingMode.HALF_UP);
                    }
                }
                Map<String, String> quote = new LinkedHashMap<>();
                quote.put("symbol", contract.symbol);
                quote.put("lastTradeDateOrContractMonth", contract.lastTradeDateOrContractMonth);
                quote.put("lastPrice", contract.lastPrice.toPlainString());
                quote.put("preClosePrice", contract.preClosePrice.toPlainString());
                quotes.add(quote);
            }
        }
        return quotes;
    }

    /** Opens (positive) or closes (negative) positions of a user in one contract and lobby. */
    public synchronized void changePositions(State.User user, String instrumentId, boolean cash, int delta) {
        int[] counts = positions.computeIfAbsent(user.id, id -> new LinkedHashMap<>())
                .computeIfAbsent(instrumentId, id -> new int[2]);
        counts[cash ? 0 : 1] = Math.max(0, counts[cash ? 0 : 1] + delta);
    }

    /** The user's open positions per contract, as the app's PositionOrderCount reads them. */
    public synchronized List<Map<String, Object>> positionCounts(State.User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, int[]> mine = positions.get(user.id);
        if (mine == null) {
            return list;
        }
        for (Map.Entry<String, int[]> entry : mine.entrySet()) {
            Contract contract = contract(entry.getKey());
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("symbol", contract == null ? entry.getKey() : contract.symbol);
            count.put("lastTradeDateOrContractMonth", contract == null ? "" : contract.lastTradeDateOrContractMonth);
            count.put("cash", entry.getValue()[0]);
            count.put("score", entry.getValue()[1]);
            list.add(count);
        }
        return list;
    }
}
