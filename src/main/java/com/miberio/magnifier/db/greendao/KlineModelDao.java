/*
 * Maps KlineModel objects to and from rows of KLINE_MODEL for greenDAO. Properties fixes each
 * field's ordinal and column name, and createTable lays out the columns in that same order.
 * bindValues writes each field at its ordinal plus one, and readEntity reads it at cursor offset
 * plus ordinal, so these four parts must change together. After an insert, the entity's key is
 * taken from the SQLite row id.
 */
package com.miberio.magnifier.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * KlineModel 的 DAO（greenDAO 2.1.0 生成代码的形式），表 KLINE_MODEL。
 */
public class KlineModelDao extends AbstractDao<KlineModel, Long> {

    public static final String TABLENAME = "KLINE_MODEL";

    /**
     * Ordinal i is the column's position in the row; the boolean flag marks Id as the primary key,
     * mapped to the _id column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property InstrumentID = new Property(1, String.class, "instrumentID", false, "INSTRUMENT_ID");
        public final static Property Time = new Property(2, String.class, "time", false, "TIME");
        public final static Property OpenPrice = new Property(3, Double.class, "openPrice", false, "OPEN_PRICE");
        public final static Property HighPrice = new Property(4, Double.class, "highPrice", false, "HIGH_PRICE");
        public final static Property LowPrice = new Property(5, Double.class, "lowPrice", false, "LOW_PRICE");
        public final static Property ClosePrice = new Property(6, Double.class, "closePrice", false, "CLOSE_PRICE");
        public final static Property Volume = new Property(7, Long.class, "volume", false, "VOLUME");
    }

    public KlineModelDao(DaoConfig config) {
        super(config);
    }

    public KlineModelDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DaoManager passes false, so creating a table that already exists fails with an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id an alias of the SQLite row id, so a row inserted with a
        // null id receives the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"KLINE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"INSTRUMENT_ID\" TEXT," +
                "\"TIME\" TEXT," +
                "\"OPEN_PRICE\" REAL," +
                "\"HIGH_PRICE\" REAL," +
                "\"LOW_PRICE\" REAL," +
                "\"CLOSE_PRICE\" REAL," +
                "\"VOLUME\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KLINE_MODEL\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, KlineModel entity) {
        // Statements are reused, so old bindings are cleared first; any field skipped below
        // because it is null is then written as SQL NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            // Bind indexes are one-based: Property ordinal 0 binds at index 1, and ordinal 7,
            // volume, binds at index 8.
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getInstrumentID() != null) {
            stmt.bindString(2, entity.getInstrumentID());
        }
        if (entity.getTime() != null) {
            stmt.bindString(3, entity.getTime());
        }
        if (entity.getOpenPrice() != null) {
            stmt.bindDouble(4, entity.getOpenPrice());
        }
        if (entity.getHighPrice() != null) {
            stmt.bindDouble(5, entity.getHighPrice());
        }
        if (entity.getLowPrice() != null) {
            stmt.bindDouble(6, entity.getLowPrice());
        }
        if (entity.getClosePrice() != null) {
            stmt.bindDouble(7, entity.getClosePrice());
        }
        if (entity.getVolume() != null) {
            stmt.bindLong(8, entity.getVolume());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected KlineModel readEntity(Cursor cursor, int offset) {
        // Column offset+i holds Property ordinal i, and a NULL column becomes a null field rather
        // than 0; for example, a NULL VOLUME gives getVolume() null.
        return new KlineModel(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    protected void readEntity(Cursor cursor, KlineModel entity, int offset) {
        // Reuses the allocating reader and copies every field across, so the target ends up with
        // exactly the row's values, nulls included.
        KlineModel read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setInstrumentID(read.getInstrumentID());
        entity.setTime(read.getTime());
        entity.setOpenPrice(read.getOpenPrice());
        entity.setHighPrice(read.getHighPrice());
        entity.setLowPrice(read.getLowPrice());
        entity.setClosePrice(read.getClosePrice());
        entity.setVolume(read.getVolume());
    }

    @Override
    protected Long updateKeyAfterInsert(KlineModel entity, long rowId) {
        // rowId is the value SQLite assigned; a bar inserted with a null id that lands in row 42
        // gets id 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(KlineModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls on these entities, which match rows by id.
        return true;
    }
}
