/*
 * Describes the stock search history table that a content provider serves: its authority and
 * content URI, its column names, its CREATE statement, and a mapper from a Stock to a row. The row
 * built from a Stock has no user column, so the caller must put USER_SECRET into the values before
 * inserting.
 */
package com.miberio.magnifier.db;

import android.content.ContentValues;
import android.net.Uri;

import com.wellebex.quote.model.Stock;

/**
 * 股票搜索历史表：每个用户(user_secret)搜过的股票，由 ObserverProvider 提供。
 */
public final class StockSearchHistoryTable {

    public static final String AUTHORITY = "com.talrivex.magnifier.ObserverProvider";
    public static final String TABLE_NAME = "stock_search_history";
    /**
     * The URI is the authority plus the table name; StockHistoryObserver queries exactly this URI,
     * so renaming the table also changes the URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String ID = "_id";
    public static final String STOCK_NAME = "stock_name";
    public static final String STOCK_CODE = "stock_code";
    public static final String STOCK_LETTER = "stock_letter";
    public static final String CODE_TYPE = "code_type";
    public static final String PRE_CLOSE_PRICE = "pre_close_price";
    public static final String USER_SECRET = "user_secret";

    /**
     * AUTOINCREMENT gives each insert a larger id than any earlier row, which is what the
     * observer's newest-first ORDER BY on _id relies on.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + STOCK_NAME + " TEXT, "
            + STOCK_CODE + " TEXT, "
            + STOCK_LETTER + " TEXT, "
            + CODE_TYPE + " TEXT, "
            + PRE_CLOSE_PRICE + " REAL, "
            + USER_SECRET + " TEXT)";

    private StockSearchHistoryTable() {
    }

    /** 一行搜索历史(不含 user_secret，由调用方补上)。 */
    public static ContentValues toContentValues(Stock stock) {
        ContentValues values = new ContentValues();
        values.put(STOCK_NAME, stock.getStockName());
        values.put(STOCK_CODE, stock.getStockCode());
        values.put(STOCK_LETTER, stock.getStockLetter());
        values.put(CODE_TYPE, stock.getCodeType());
        values.put(PRE_CLOSE_PRICE, stock.getPreClosePrice());
        return values;
    }
}
