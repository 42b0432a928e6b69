/*
 * Holds the chosen server region as a type number, a name and a domain, and persists it as Gson
 * JSON under a single preferences key. getEnvironment reads that key and builds the object from
 * it. saveEnvironment overwrites the key with the whole object.
 */
package com.talrivex.magnifier.model.newmodel.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.AppPrefs;

/**
 * 当前选择的服务器区域（1、2、3 区），保存在本地
 */
public class Environment {
    private static final String KEY = "environment";

    /**
     * Boxed Integer, so stored JSON that lacks the field reads back as null; OnlineEnvironment
     * checks for null before it unboxes.
     */
    private Integer type;
    private String name;
    private String domain;

    public Environment() {
    }

    public Environment(int type, String name, String domain) {
        this.type = type;
        this.name = name;
        this.domain = domain;
    }

    /**
     * 没有保存过时为 1 区
     */
    public static Environment getEnvironment() {
        String json = AppPrefs.getInstance().getString(KEY);
        // A missing or empty string means nothing was saved. The default then has a null name and
        // a null domain, so only its type, 1, carries a value.
        if (TextUtils.isEmpty(json)) {
            return new Environment(1, null, null);
        }
        return new Gson().fromJson(json, Environment.class);
    }

    public static void saveEnvironment(Environment environment) {
        AppPrefs.getInstance().putString(KEY, new Gson().toJson(environment));
    }

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
