/*
 * Describes a stock by code, name and code type, and carries its previous close and favourite
 * state. Identity rests on the stock code alone: equals also accepts a FavStock with the same
 * code, and hashCode follows the code, so a Stock in a set or map is found by code whatever its
 * other fields hold.
 */
package com.wellebex.quote.model;

import com.talrivex.magnifier.model.newmodel.FavStock;

/**
 * 股票(代码、名称、代码类型)。代码类型形如 "XSHG.ESA" 或 "XSHG"：市场是第一个 "." 之前的部分。
 */
public class Stock {
	private String stockCode;
	private String stockName;
	private String codeType;
	private String stockLetter;
	private double preClosePrice;
	private boolean fav;
	/**
	 * Nullable on purpose; getFavId turns an unset id into 0.
	 */
	private Integer favId;

	public Stock() {
	}

	public Stock(String stockCode, String codeType) {
		this.stockCode = stockCode;
		this.codeType = codeType;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	/** 市场：代码类型第一个 "." 之前的部分。 */
	public String getMarketType() {
		// A stock without a code type has no market.
		if (codeType == null) {
			return null;
		}
		// "XSHG.ESA" has its dot at index 4, so the market is "XSHG"; a code type with no dot,
		// such as "XSHG", is returned whole.
		int dot = codeType.indexOf('.');
		return dot < 0 ? codeType : codeType.substring(0, dot);
	}

	public String getStockLetter() {
		return stockLetter;
	}

	public void setStockLetter(String stockLetter) {
		this.stockLetter = stockLetter;
	}

	public double getPreClosePrice() {
		return preClosePrice;
	}

	public void setPreClosePrice(double preClosePrice) {
		this.preClosePrice = preClosePrice;
	}

	public boolean isFav() {
		return fav;
	}

	public void setFav(boolean fav) {
		this.fav = fav;
	}

	public int getFavId() {
		return favId == null ? 0 : favId;
	}

	public void setFavId(Integer favId) {
		this.favId = favId;
	}

	/** 同一代码即同一只股票；自选股(FavStock)按代码与之相比。 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Any other type, including null, yields a null code and so compares unequal.
		String code = o instanceof Stock ? ((Stock) o).stockCode
				: o instanceof FavStock ? ((FavStock) o).getStockCode() : null;
		// A stock whose own code is null equals nothing but itself.
		return stockCode != null && stockCode.equals(code);
	}

	@Override
	public int hashCode() {
		// Hashes the code only, so two Stocks that are equal by code share a hash.
		return stockCode == null ? 0 : stockCode.hashCode();
	}
}
