/*
 * Opens the greenDAO database that holds the K-line cache table, and exposes its DAO and async
 * sessions through one lazily created process-wide instance. The first getInstance call opens the
 * database with the application context and creates or rebuilds KLINE_MODEL as needed. Every later
 * caller shares that same session.
 */
package com.miberio.magnifier.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrivex.magnifier.App;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 数据库（magnifier-db）的入口：K 线缓存表的 DAO 与异步会话。
 */
public class DaoManager {

    private static final String DB_NAME = "magnifier-db";
    private static final int SCHEMA_VERSION = 1;

    private static DaoManager sInstance;

    private final DaoSession mDaoSession;

    private DaoManager(Context context) {
        // getWritableDatabase runs on the thread of the first getInstance call, and onCreate or
        // onUpgrade run there too.
        SQLiteDatabase db = new OpenHelper(context).getWritableDatabase();
        mDaoSession = new DaoSession(db);
    }

    public static synchronized DaoManager getInstance() {
        if (sInstance == null) {
            sInstance = new DaoManager(App.getAppContext());
        }
        return sInstance;
    }

    public KlineModelDao getKlineModelDao() {
        return mDaoSession.klineModelDao;
    }

    public AsyncSession getAsyncSession() {
        // Each call starts a new AsyncSession over the same DAO session.
        return mDaoSession.startAsyncSession();
    }

    private static class DaoSession extends AbstractDaoSession {
        final KlineModelDao klineModelDao;

        DaoSession(SQLiteDatabase db) {
            super(db);
            DaoConfig config = new DaoConfig(db, KlineModelDao.class);
            // With no identity scope, each load builds fresh KlineModel objects instead of
            // returning cached instances.
            config.initIdentityScope(IdentityScopeType.None);
            klineModelDao = new KlineModelDao(config, this);
            registerDao(KlineModel.class, klineModelDao);
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            KlineModelDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A schema version bump drops the cache table and recreates it, so cached K-lines are
            // discarded rather than migrated.
            KlineModelDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
