/*
 * Holds one candle of a K-line series as final fields set once by the constructor: the date as a
 * yyyyMMdd integer, open, high, low and close prices, and volume.
 */
package com.wellebex.quote.model;

/**
 * K线的一根：日期 yyyyMMdd，开高低收，成交量(股)。
 */
public class KlineData {
	public final int date;
	public final double open;
	public final double high;
	public final double low;
	public final double close;
	public final long volume;

	public KlineData(int date, double open, double high, double low, double close, long volume) {
		this.date = date;
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.volume = volume;
	}
}
