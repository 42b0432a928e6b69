/*
 * Read-only contract for a real-time quote, which StockRealtime implements; only getters are
 * declared here.
 */
package com.wellebex.quote.model;

/**
 * 即时行情。涨跌幅 getPriceChangePercent 是比例(0.0123 即 1.23%)。
 */
public interface Realtime {
	String getCode();

	String getCodeType();

	String getName();

	double getNewPrice();

	double getPreClosePrice();

	double getPriceChangePercent();

	/** 7 为停牌。 */
	int getTradeStatus();
}
