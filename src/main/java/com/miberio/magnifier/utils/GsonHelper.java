/*
 * Holds one Gson instance, created when the class loads and shared by every caller, including
 * DataCache; Gson can be used from several threads at once.
 */
package com.miberio.magnifier.utils;

import com.google.gson.Gson;

public class GsonHelper {

    private static final GsonHelper INSTANCE = new GsonHelper();

    private final Gson gson = new Gson();

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
