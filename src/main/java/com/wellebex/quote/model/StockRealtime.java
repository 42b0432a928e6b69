/*
 * Mutable real-time quote for one stock, index or sector, filled through setters and read through
 * the Realtime getters plus the extra price, volume and range fields. The price change is not
 * stored but derived on each call from the new price and the previous close, while the change
 * percent is kept exactly as it was set. The public count and list fields carry sector figures
 * alongside the quote.
 */
package com.wellebex.quote.model;

import java.util.ArrayList;

/**
 * 一只股票或指数的即时行情，由行情数据中心填写。涨跌额 = 最新价 - 昨收；涨跌幅与换手率是比例；成交量以股计。
 */
public class StockRealtime implements Realtime {
	/**
	 * Trade status values; 7 matches the halt value named on Realtime.getTradeStatus.
	 */
	public static final int TRADE_STATUS_NORMAL = 0;
	public static final int TRADE_STATUS_HALT = 7;

	private String code;
	private String name;
	private String codeType;
	private double newPrice;
	private double preClosePrice;
	private double openPrice;
	private double highPrice;
	private double lowPrice;
	private double priceChangePrecent;
	private long totalVolume;
	private double turnoverRatio;
	private double weekHighPrice52;
	private double weekLowPrice52;
	private int tradeStatus;
	/** 板块行情：上涨、下跌家数，成分股数，领涨股(涨幅最大的在前)。 */
	public int RiseCount;
	public int FallCount;
	public int TotalStocks;
	/**
	 * Never created here, so it stays null until a caller assigns a list.
	 */
	public ArrayList<StockRealtime> RiseLeadingStocks;

	@Override
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	@Override
	public double getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(double newPrice) {
		this.newPrice = newPrice;
	}

	@Override
	public double getPreClosePrice() {
		return preClosePrice;
	}

	public void setPreClosePrice(double preClosePrice) {
		this.preClosePrice = preClosePrice;
	}

	public double getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(double openPrice) {
		this.openPrice = openPrice;
	}

	public double getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(double highPrice) {
		this.highPrice = highPrice;
	}

	public double getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(double lowPrice) {
		this.lowPrice = lowPrice;
	}

	/** 涨跌额：最新价减昨收。 */
	public double getPriceChange() {
		// Recomputed on every call, so it follows both setters: new price 10.50 and previous close
		// 10.00 give 0.50, and a previous close of 0 returns the whole new price.
		return newPrice - preClosePrice;
	}

	@Override
	public double getPriceChangePercent() {
		return priceChangePrecent;
	}

	/**
	 * Stored as given and never checked against getPriceChange.
	 */
	public void setPriceChangePercent(double priceChangePrecent) {
		this.priceChangePrecent = priceChangePrecent;
	}

	public long getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(long totalVolume) {
		this.totalVolume = totalVolume;
	}

	public double getTurnoverRatio() {
		return turnoverRatio;
	}

	public void setTurnoverRatio(double turnoverRatio) {
		this.turnoverRatio = turnoverRatio;
	}

	public double get52WeekHighPrice() {
		return weekHighPrice52;
	}

	public void set52WeekHighPrice(double price) {
		this.weekHighPrice52 = price;
	}

	public double get52WeekLowPrice() {
		return weekLowPrice52;
	}

	public void set52WeekLowPrice(double price) {
		this.weekLowPrice52 = price;
	}

	@Override
	public int getTradeStatus() {
		return tradeStatus;
	}

	/**
	 * Any int is accepted; only the two constants above are named.
	 */
	public void setTradeStatus(int tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
}
