/*
 * Maps one trading day's minute points onto a chart. minuteIndex turns HHmm into a slot from 0 to
 * 240, skipping the midday break. getMaxDeviation picks a vertical scale symmetric about the
 * previous close, and priceToY and timeToX turn values into pixels. The data can be swapped
 * through the synchronized setter while the chart reads it.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockTrendData;

import java.util.Collections;
import java.util.List;

/**
 * 分时视图模型：一个交易日 241 分钟(9:30-11:30, 13:01-15:00)铺满宽度；昨收在正中，上下对称到
 * 价格与均价离昨收最远处(至少昨收的 1%)。
 */
public class TrendViewModel {
	/**
	 * Slots 0 to 240 inclusive.
	 */
	public static final int MINUTES = 241;
	private static final int MORNING_OPEN = 9 * 60 + 30;
	private static final int MORNING_CLOSE = 11 * 60 + 30;
	private static final int AFTERNOON_OPEN = 13 * 60;

	private final Stock stock;
	private StockTrendData data;

	public TrendViewModel(Stock stock) {
		this.stock = stock;
	}

	public Stock getStock() {
		return stock;
	}

	public synchronized void setData(StockTrendData data) {
		this.data = data;
	}

	public synchronized List<StockTrendData.Point> getPoints() {
		return data == null ? Collections.<StockTrendData.Point>emptyList() : data.getPoints();
	}

	public synchronized double getPreClosePrice() {
		return data == null ? 0 : data.getPreClosePrice();
	}

	/** HHmm 在交易日中的分钟序号：9:30 为 0，11:30 与 13:00 为 120，15:00 为 240。 */
	public static int minuteIndex(int hhmm) {
		// 1305 gives 13 × 60 + 5 = 785 minutes after midnight.
		int minute = hhmm / 100 * 60 + hhmm % 100;
		if (minute <= MORNING_CLOSE) {
			// Up to 11:30 the slot is minutes since 9:30, and times before the open are clamped to
			// 0.
			return Math.max(0, minute - MORNING_OPEN);
		}
		// 13:05 gives 785 − 780 + 120 = 125; a break time such as 12:00 computes 60 and is lifted
		// to 120; 15:30 computes 270 and is cut to 240.
		return Math.min(MINUTES - 1, Math.max(MORNING_CLOSE - MORNING_OPEN, minute - AFTERNOON_OPEN + 120));
	}

	/** 离昨收最远的幅度，至少昨收的 1%。 */
	public double getMaxDeviation() {
		double preClose = getPreClosePrice();
		// The 1% floor keeps a flat day from filling the whole height: a previous close of 10
		// starts at 0.1, and a point at 10.3 raises it to 0.3.
		double deviation = Math.abs(preClose) * 0.01;
		for (StockTrendData.Point point : getPoints()) {
			deviation = Math.max(deviation, Math.abs(point.price - preClose));
			deviation = Math.max(deviation, Math.abs(point.avgPrice - preClose));
		}
		return deviation;
	}

	/** 价格在高度为 height 的图上的 y：昨收居中，昨收加最大幅度在 0。 */
	public float priceToY(double price, double deviation, float height) {
		if (deviation <= 0) {
			return height / 2;
		}
		// Previous close 10, deviation 0.5 and height 200: 10.5 maps to 0, 10 to 100 and 9.5 to
		// 200.
		return (float) (height / 2 - (price - getPreClosePrice()) / deviation * (height / 2));
	}

	/** HHmm 时刻在宽度 width 上的 x。 */
	public float timeToX(int hhmm, float width) {
		// 9:30 maps to 0 and 15:00 to the full width.
		return width * minuteIndex(hhmm) / (MINUTES - 1);
	}
}
