/*
 * Holds the K-line series for one stock and works out what the chart draws: the latest
 * visibleCount candles, their low-to-high price range, and the mapping of prices and candle
 * positions to pixels. setData and getVisibleItems are synchronized and exchange whole lists, so
 * the drawing code always receives its own copy.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.KlineData;
import com.wellebex.quote.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * K线视图模型：数据中心送来的K线(按日期升序)，画出最近 visibleCount 根；价格按可见K线的最低价到最高价铺满高度。
 */
public class KlineViewModel {
	public static final int DEFAULT_VISIBLE_COUNT = 60;

	private final Stock stock;
	/**
	 * Starts empty and is replaced as a whole by setData, never changed in place.
	 */
	private List<KlineData> items = Collections.emptyList();
	private int visibleCount = DEFAULT_VISIBLE_COUNT;

	public KlineViewModel(Stock stock) {
		this.stock = stock;
	}

	public Stock getStock() {
		return stock;
	}

	/** 数据中心的K线列表(KlineData)，替换原有数据。 */
	public synchronized void setData(ArrayList data) {
		List<KlineData> list = new ArrayList<KlineData>();
		if (data != null) {
			for (Object item : data) {
				if (item instanceof KlineData) {
					list.add((KlineData) item);
				}
			}
		}
		items = list;
	}

	public int getVisibleCount() {
		return visibleCount;
	}

	public void setVisibleCount(int visibleCount) {
		// Clamped to at least 1, so indexToX never divides by zero.
		this.visibleCount = Math.max(1, visibleCount);
	}

	/** 最近的 visibleCount 根K线。 */
	public synchronized List<KlineData> getVisibleItems() {
		// With 100 candles and a visible count of 60, from is 40 and candles 40 to 99 are
		// returned; with fewer than 60 candles every one is returned.
		int from = Math.max(0, items.size() - visibleCount);
		return new ArrayList<KlineData>(items.subList(from, items.size()));
	}

	/** 可见K线的 [最低价, 最高价]；没有数据时为 [0, 0]。 */
	public double[] getPriceRange() {
		List<KlineData> visible = getVisibleItems();
		if (visible.isEmpty()) {
			return new double[]{0, 0};
		}
		double low = Double.MAX_VALUE;
		double high = -Double.MAX_VALUE;
		for (KlineData item : visible) {
			low = Math.min(low, item.low);
			high = Math.max(high, item.high);
		}
		return new double[]{low, high};
	}

	/** 价格在高度为 height 的图上的 y：最高价在 0，最低价在 height；高低相同时居中。 */
	public float priceToY(double price, double[] range, float height) {
		double span = range[1] - range[0];
		if (span <= 0) {
			return height / 2;
		}
		// Range [10, 20], height 200 and price 12 give (20 − 12) / 10 × 200 = 160.
		return (float) ((range[1] - price) / span * height);
	}

	/** 第 index 根可见K线中心的 x：宽度按 visibleCount 等分。 */
	public float indexToX(int index, float width) {
		// Width 600 and 60 visible candles give slots of 10, so candle 0 is centred at 5 and
		// candle 59 at 595; fewer candles leave the right side empty.
		float slot = width / visibleCount;
		return slot * index + slot / 2;
	}
}
