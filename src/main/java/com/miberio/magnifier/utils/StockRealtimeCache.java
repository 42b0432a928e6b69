/*
 * Holds one process-wide map from stock code to the latest realtime quote, reached through
 * getInstance. A later quote for the same code replaces the earlier one, and a reader gets null
 * when nothing is cached for a code.
 */
package com.miberio.magnifier.utils;

import com.wellebex.quote.model.StockRealtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 股票实时行情的内存缓存，按股票代码存取最近一次收到的行情
 */
public class StockRealtimeCache {

    private static final StockRealtimeCache INSTANCE = new StockRealtimeCache();

    private final Map<String, StockRealtime> stocks = new ConcurrentHashMap<>();

    private StockRealtimeCache() {
    }

    public static StockRealtimeCache getInstance() {
        return INSTANCE;
    }

    public void putStock(StockRealtime stock) {
        // A quote without a code is dropped, because ConcurrentHashMap rejects null keys.
        if (stock != null && stock.getCode() != null) {
            stocks.put(stock.getCode(), stock);
        }
    }

    /**
     * 没有缓存时为 null
     */
    public StockRealtime getStock(String code) {
        return code == null ? null : stocks.get(code);
    }
}
