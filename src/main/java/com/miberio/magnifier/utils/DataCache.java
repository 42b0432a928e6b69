/*
 * A single process-wide instance wraps one SharedPreferences file. Values are stored as JSON text
 * written and read with the shared Gson from GsonHelper. The same key and type must be used for
 * put and get.
 */
package com.miberio.magnifier.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParseException;
import com.talrivex.magnifier.App;

import java.lang.reflect.Type;

/**
 * 列表等数据的缓存：以 JSON 存在 SharedPreferences("data_cache") 里，重启后仍在，
 * 下次打开页面先显示缓存再刷新。读不出(没有或格式不对)时返回 null。
 */
public class DataCache {

    private static final String PREFS = "data_cache";
    private static DataCache instance;

    private final SharedPreferences prefs;

    private DataCache(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls build only one instance, using the
     * context from App.getAppContext().
     */
    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache(App.getAppContext());
        }
        return instance;
    }

    public void put(String key, Object value) {
        if (value == null) {
            // Storing null deletes the key, so a later get returns null exactly as if nothing had
            // been stored.
            prefs.edit().remove(key).apply();
        } else {
            // apply() writes to disk in the background, but the new value is visible to get
            // immediately.
            prefs.edit().putString(key, GsonHelper.getInstance().getGson().toJson(value)).apply();
        }
    }

    /**
     * The Type overload serves generic types such as lists; JSON that does not match the type
     * raises JsonParseException (or its subclass JsonSyntaxException) and yields null.
     */
    public <T> T get(String key, Type type) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GsonHelper.getInstance().getGson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public <T> T get(String key, Class<T> type) {
        return get(key, (Type) type);
    }
}
