/*
 * Re-runs the search-history query whenever the observed content changes and posts the resulting
 * Cursor to the Handler, with rows filtered to one user and ordered newest id first. The user is
 * fixed when the observer is built. The same Handler is passed to the ContentObserver constructor,
 * so change callbacks and the posted message both run on that Handler's thread.
 */
package com.miberio.magnifier.db;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

/**
 * 监听搜索历史表：表一变就重新查出该用户的历史(最近的在前)，把 Cursor 作为 msg.obj 发给 handler。
 */
public class StockHistoryObserver extends ContentObserver {

    private final Context context;
    private final Handler handler;
    private final String userSecret;

    public StockHistoryObserver(Context context, Handler handler, String userSecret) {
        super(handler);
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.userSecret = userSecret;
    }

    /**
     * A null user is bound as an empty string, because a selection argument cannot be null.
     */
    public Cursor queryHistory(Context context, String userSecret) {
        return context.getContentResolver().query(StockSearchHistoryTable.CONTENT_URI, null,
                StockSearchHistoryTable.USER_SECRET + " = ?", new String[]{userSecret == null ? "" : userSecret},
                StockSearchHistoryTable.ID + " DESC");
    }

    @Override
    public void onChange(boolean selfChange) {
        Message msg = handler.obtainMessage();
        // Each change yields a new Cursor, and the message receiver is responsible for closing it.
        msg.obj = queryHistory(context, userSecret);
        handler.sendMessage(msg);
    }
}
