/*
 * Describes a stock's sell status on top of OrderStatus and adds codes, names, a market id and
 * timestamps. It can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must move the eight fields in the same order, because a Parcel is read back
 * by position. allowSell returns true only for status 0.
 */
package com.talrivex.magnifier.model.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p><b>股票状态Model</b></p>
 */
public class StockStatus extends OrderStatus implements Parcelable {

	/**
	 * These codes are compared against the inherited status field. Only STATUS_SELLABLE lets
	 * allowSell return true; any other code, 1 through 9, means not sellable.
	 */
	public static final int STATUS_SELLABLE = 0;
	public static final int STATUS_BLACKLIST = 1;
	public static final int STATUS_NAME_FILTER = 2;
	public static final int STATUS_PRICE_CHANGE_FILTER = 3;
	public static final int STATUS_INVALID = 4;
	public static final int STATUS_SUSPENSION = 5;
	public static final int STATUS_TOUCH_LIMIT = 6;
	public static final int STATUS_UNSELLABLE = 7;
	public static final int STATUS_CONSECUTIVE_GAIN = 8;
	public static final int STATUS_MARKET_CLOSED = 9;

	private String stockCode;
	private String stockName;
	private String typeCode;
	private Integer marketId;//市场id
	private String createDate;//创建时间
	private String modifyDate;//修改时间

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding a field means inserting
	 * its read and its write at the same position in both methods.
	 */
	public StockStatus(Parcel source) {
		this.id = (Integer) source.readValue(Integer.class.getClassLoader());
		this.stockCode = source.readString();
		this.stockName = source.readString();
		this.typeCode = source.readString();
		this.marketId = (Integer) source.readValue(Integer.class.getClassLoader());
		this.status = source.readInt();
		this.createDate = source.readString();
		this.modifyDate = source.readString();
	}

	public boolean allowSell() {
		return this.status == STATUS_SELLABLE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCreateDate() {
		return createDate;
	}

	public Integer getMarketId() {
		return marketId;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public String getStockCode() {
		return stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.id);
		dest.writeString(this.stockCode);
		dest.writeString(this.stockName);
		dest.writeString(this.typeCode);
		// id and marketId are written as values, so a null one is read back as null.
		dest.writeValue(this.marketId);
		dest.writeInt(this.status);
		dest.writeString(this.createDate);
		dest.writeString(this.modifyDate);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances. newArray returns an
	 * array of nulls of the requested size.
	 */
	public static final Creator<StockStatus> CREATOR = new Creator<StockStatus>() {

		@Override
		public StockStatus createFromParcel(Parcel source) {
			return new StockStatus(source);
		}

		@Override
		public StockStatus[] newArray(int size) {

			return new StockStatus[size];
		}

	};
}
