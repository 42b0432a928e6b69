/*
 * Holds one stock's intraday trend: a previous close fixed at construction and a growing list of
 * minute points, each with time as HHmm, price, average price and volume. TrendViewModel reads
 * both to scale and place the chart.
 */
package com.wellebex.quote.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一只股票当日的分时数据：昨收和每分钟一个点(时间 HHmm、价格、均价、成交量)。
 */
public class StockTrendData {
	public static class Point {
		public final int time;
		public final double price;
		public final double avgPrice;
		public final long volume;

		public Point(int time, double price, double avgPrice, long volume) {
			this.time = time;
			this.price = price;
			this.avgPrice = avgPrice;
			this.volume = volume;
		}
	}

	private final Stock stock;
	private final double preClosePrice;
	private final List<Point> points = new ArrayList<Point>();

	public StockTrendData(Stock stock, double preClosePrice) {
		this.stock = stock;
		this.preClosePrice = preClosePrice;
	}

	public Stock getStock() {
		return stock;
	}

	public double getPreClosePrice() {
		return preClosePrice;
	}

	/**
	 * Returns the live list rather than a copy, so later addPoint calls show up in it and callers
	 * can change it.
	 */
	public List<Point> getPoints() {
		return points;
	}

	/**
	 * Appends in call order with no sorting or duplicate check; the trend chart joins points in
	 * list order, so callers add them in time order.
	 */
	public void addPoint(Point point) {
		points.add(point);
	}
}
