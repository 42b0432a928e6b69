/*
 * Serves a single SQLite table, the stock search history table in observer.db, as a
 * ContentProvider. Every operation resolves the table from the Uri's first path segment and
 * rejects any other name with IllegalArgumentException. Queries register their Uri for
 * notification, and insert, delete and update all call notifyChange on the same Uri, so cursors
 * from query learn of changes made through the provider. The database is opened by the helper on
 * the first read or write, not in onCreate.
 */
package com.talrivex.magnifier;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.miberio.magnifier.db.StockSearchHistoryTable;

/**
 * 权限 com.talrivex.magnifier.ObserverProvider：搜索历史表的 ContentProvider，每次改动都通知观察者。
 */
public class ObserverProvider extends ContentProvider {

    private static final String DB_NAME = "observer.db";
    private static final int DB_VERSION = 1;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Only builds the helper here; the database file is created on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new SQLiteOpenHelper(getContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(StockSearchHistoryTable.CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Upgrading drops the table and recreates it, so stored search history is lost
                // when DB_VERSION is raised.
                db.execSQL("DROP TABLE IF EXISTS " + StockSearchHistoryTable.TABLE_NAME);
                onCreate(db);
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Registering the cursor on this Uri lets notifyChange on the same Uri from insert, delete
        // or update mark it as changed.
        cursor.setNotificationUri(context().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives vnd.android.cursor.dir/ followed by the table name, also for a Uri with an id
        // after the table.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure; the returned Uri then ends in -1, and
        // observers are notified either way.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private String table(Uri uri) {
        // Only the first segment counts, so both .../table and .../table/5 resolve to the table;
        // an empty path gives null and fails the check below.
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!StockSearchHistoryTable.TABLE_NAME.equals(table)) {
            throw new IllegalArgumentException("未知的 Uri: " + uri);
        }
        return table;
    }

    private void notifyChange(Uri uri) {
        context().getContentResolver().notifyChange(uri, null);
    }

    private Context context() {
        return getContext();
    }
}
