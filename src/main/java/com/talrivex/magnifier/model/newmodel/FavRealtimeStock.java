/*
 * Quote row for a favourite stock: it copies six quote fields from any Realtime, adds a favourite
 * id, and counts two objects as equal when their stock codes match, ignoring case.
 */
package com.talrivex.magnifier.model.newmodel;

import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.StockRealtime;

/**
 *
 * <p>自选股即时行情数据模型(继承Realtime接口实现)<b/>
 */
public class FavRealtimeStock extends StockRealtime {
	
	/**
	 * Stays null after construction until setFavId is called.
	 */
	private Integer favId;

	public FavRealtimeStock(Realtime realtime) {
		setCode(realtime.getCode());
		setName(realtime.getName());
		setNewPrice(realtime.getNewPrice());
		setPreClosePrice(realtime.getPreClosePrice());
		setPriceChangePercent(realtime.getPriceChangePercent());
		setTradeStatus(realtime.getTradeStatus());
	}

	@Override
	public boolean equals(Object o) {
		// A Realtime or FavStock matches on its code alone, so "sh600000" equals "SH600000"; any
		// other type goes to the superclass.
		if (o instanceof Realtime) {
			return ((Realtime) o).getCode().equalsIgnoreCase(getCode());
		} else if (o instanceof FavStock) {
			return ((FavStock) o).getStockCode().equalsIgnoreCase(getCode());
		}
		return super.equals(o);
	}

	public Integer getFavId() {
		return favId;
	}

	public boolean isHalt() {
		return getTradeStatus() == TRADE_STATUS_HALT;
	}

	public void setFavId(Integer favId) {
		this.favId = favId;
	}

}
