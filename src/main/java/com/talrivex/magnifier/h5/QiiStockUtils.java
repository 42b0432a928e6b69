/*
 * Converts Realtime quotes to Stock objects, builds and parses market-dash-code keys, sorts stocks
 * into CN or US by code-type prefix, and maps source indexes through a fixed table.
 */
package com.talrivex.magnifier.h5;

import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;

import java.util.Locale;
import java.util.regex.Pattern;

public final class QiiStockUtils {

	public enum StockCategory {
		CN_STOCK, US_STOCK
	}

	public static final int SRC_INDEX_0 = 0;
	public static final int SRC_INDEX_1 = 1;
	public static final int SRC_INDEX_2 = 2;
	public static final int SRC_INDEX_3 = 3;
	public static final int SRC_INDEX_4 = 4;
	public static final int SRC_INDEX_5 = 5;
	public static final int SRC_INDEX_6 = 6;
	/**
	 * Entry i is the result for source index i, so mapIndex(s, 3) returns 2; indexes outside 0–6
	 * throw ArrayIndexOutOfBoundsException.
	 */
	static int[] indexMap = { 6, 7, 8, 2, 3, 4, 5 };

	// 市场映射规则
	public static int mapIndex(Stock stock, int srcIndex) {

		return indexMap[srcIndex];
	}

	// Realtime 转换为 Stock
	public static Stock toStock(Realtime stock) {

		Stock target = new Stock();
		target.setCodeType(stock.getCodeType());
		target.setStockCode(stock.getCode());
		target.setStockName(stock.getName());
		return target;
	}

	/**
	 * 将String1-String2格式解析为Stock
	 */
	public static Stock parseStock(String code) {
		Stock s = null;
		if (code == null || code.length() == 0) {
			return s;
		}

		// Only the first two dash-separated parts are used: "A-B-C" gives market A and code B, and
		// a string with no dash returns null.
		String result[] = code.split("-");
		if (result != null && result.length >= 2) {
			String marketType = result[0];
			String stockCode = result[1];
			s = new Stock(stockCode, marketType);
		}
		return s;
	}

	/**
	 * 是否数字代码
	 */
	static boolean isNumericCode(Stock s) {
		String code = s.getCodeType();
		// The pattern also matches an empty string, so an empty code type counts as numeric; a
		// null one throws.
		Pattern pat = Pattern.compile("[0-9]*");
		return pat.matcher(code).matches();
	}

	/**
	 * 获取股票分类
	 */
	public static StockCategory getStockCategory(Stock s) {
		if (s == null) {
			return StockCategory.CN_STOCK;
		}
		String code = s.getCodeType();
		// Null, numeric and unmatched code types all fall back to CN_STOCK; only the three listed
		// prefixes give US_STOCK.
		if (isNumericCode(s) || code.startsWith("XSHG.") || code.startsWith("XSHE.")) {
			return StockCategory.CN_STOCK;
		} else if (code.startsWith("XNAS.") || code.startsWith("XNYS.") || code.startsWith("XASE.")) {
			return StockCategory.US_STOCK;
		}
		return StockCategory.CN_STOCK;
	}

	/** 是否是美股 */
	public static boolean isUsStock(Stock s) {
		return getStockCategory(s) == StockCategory.US_STOCK;
	}

	/** stock 或 realtime 转换成唯一的key */
	public static String stockToKey(Stock stock) {
		if (stock == null) {
			return null;
		}
		// Builds the same market-dash-code shape that parseStock splits.
		return stock.getMarketType() + "-" + stock.getStockCode();
	}

	/** stock 或 realtime 转换成唯一的key */
	public static String realtimeToKey(Realtime real) {
		if (real == null) {
			return null;
		}
		Stock stock = QiiStockUtils.toStock(real);
		return stock.getMarketType() + "-" + stock.getStockCode();
	}

	public static boolean isMriCode(Stock target) {
		// Locale.ROOT keeps the upper-casing independent of the device language, and comparing
		// upper-cased text makes the match case-insensitive.
		return target.getCodeType().toUpperCase(Locale.ROOT).contains(".MRI");
	}
}
