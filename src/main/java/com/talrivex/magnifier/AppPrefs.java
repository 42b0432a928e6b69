/*
 * Wraps one private SharedPreferences file as a process-wide singleton. It holds login data,
 * launch flags, version-check timing, the background state used for login expiry, per-user
 * agreement and guide flags, the last seen popup ad ids and per-contract quick-trade settings.
 * Each group builds its keys with its own prefix. Every write uses commit, so it reaches disk
 * before the setter returns. App.onCreate calls init, and getInstance falls back to init through
 * App.getAppContext if it runs first.
 */
package com.talrivex.magnifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.model.gson.NewsNoticeModel;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;

import java.util.List;

/**
 * 应用配置：保存在 SharedPreferences 中的开关和数据
 */
public class AppPrefs {

    private static final String PREFS_NAME = "app_prefs";

    /** 退到后台超过此时长，登录失效 */
    public static final long LOGIN_EXPIRY_MILLIS = 30 * 60 * 1000L;
    /** 两次版本检查的间隔 */
    public static final long VERSION_CHECK_INTERVAL_MILLIS = 24 * 60 * 60 * 1000L;

    private static final String KEY_USER_JSON = "user_json";
    private static final String KEY_TELE = "tele";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCHED = "launched";
    private static final String KEY_UPDATE_PROMPT = "update_prompt";
    private static final String KEY_VERSION_CHECK_PENDING = "version_check_pending";
    private static final String KEY_VERSION_CHECK_TIME = "version_check_time";
    private static final String KEY_LAST_ACTIVITY = "last_activity";
    private static final String KEY_LAST_IN_BACKGROUND = "last_in_background";
    private static final String KEY_LAST_ACTIVITY_TIME = "last_activity_time";
    private static final String KEY_ADS = "ads";
    private static final String KEY_KNOW_ABOUT_PRODUCT = "know_about_product_viewed";

    private static AppPrefs instance;

    private final SharedPreferences prefs;

    /**
     * Opens the app_prefs file in private mode; any context using the same name reaches the same
     * file.
     */
    AppPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * App.onCreate 调用，之后 getInstance 返回这个实例
     */
    public static void init(Context context) {
        // Calling init again replaces the instance, but both wrap the same file, so stored values
        // are kept.
        instance = new AppPrefs(context.getApplicationContext());
    }

    public static AppPrefs getInstance() {
        // Lazy fallback for when init has not run yet; it depends on App.instance being set,
        // otherwise App.getAppContext throws.
        if (instance == null) {
            init(App.getAppContext());
        }
        return instance;
    }

    // ---- 用户 ----

    public String getUserJson() {
        return prefs.getString(KEY_USER_JSON, null);
    }

    public void setUserJson(String userJson) {
        prefs.edit().putString(KEY_USER_JSON, userJson).commit();
    }

    public String getTele() {
        return prefs.getString(KEY_TELE, null);
    }

    public void setTele(String tele) {
        prefs.edit().putString(KEY_TELE, tele).commit();
    }

    // ---- 通用值（字符串和时间分开保存，同一个键可以各存一份）----

    public String getString(String key) {
        // The prefix keeps these caller-chosen keys apart from the fixed keys and from getLong's,
        // so one key can hold both a string and a long.
        return prefs.getString("string_" + key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString("string_" + key, value).commit();
    }

    public long getLong(String key) {
        // Returns 0 when nothing was stored under this key.
        return prefs.getLong("long_" + key, 0);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong("long_" + key, value).commit();
    }

    // ---- 启动和引导页 ----

    public boolean isFirstLaunch() {
        // Reads true until setFirstLaunch(false) has been stored.
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).commit();
    }

    public boolean isLaunched() {
        return prefs.getBoolean(KEY_LAUNCHED, false);
    }

    public void setLaunched(boolean launched) {
        prefs.edit().putBoolean(KEY_LAUNCHED, launched).commit();
    }

    // ---- 版本更新 ----

    /**
     * 更新提示框是否显示（“不再提示”未勾选）
     */
    public boolean isUpdatePromptEnabled() {
        return prefs.getBoolean(KEY_UPDATE_PROMPT, true);
    }

    public void setUpdatePromptEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_UPDATE_PROMPT, enabled).commit();
    }

    /**
     * 从未检查过版本时为 true
     */
    public boolean isVersionCheckPending() {
        // True on a fresh install, before anything has been stored.
        return prefs.getBoolean(KEY_VERSION_CHECK_PENDING, true);
    }

    /**
     * 设为 false 时记下本次检查的时间，isVersionCheckDue 据此计算下一次
     */
    public void setVersionCheckPending(boolean pending) {
        // The flag and the timestamp go into one editor and one commit, so they are written
        // together.
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_VERSION_CHECK_PENDING, pending);
        if (!pending) {
            // Only clearing the flag records a time; setting it back to true leaves the last check
            // time unchanged.
            editor.putLong(KEY_VERSION_CHECK_TIME, System.currentTimeMillis());
        }
        editor.commit();
    }

    /**
     * 距上次检查已满一天
     */
    public boolean isVersionCheckDue() {
        // Reads 0 when no check was ever recorded, so the difference is the whole current time and
        // the check is due at once.
        long last = prefs.getLong(KEY_VERSION_CHECK_TIME, 0);
        // With the last check at T, at T + 86,400,000 ms (24 h) the check is due because the test
        // is >=; one millisecond earlier it is not. A clock set back before T gives a negative
        // difference and reports not due.
        return System.currentTimeMillis() - last >= VERSION_CHECK_INTERVAL_MILLIS;
    }

    // ---- 前后台与登录失效 ----

    /**
     * 记录最近的页面、是否已退到后台和时间
     */
    public void saveActivityState(String activityName, boolean inBackground, long time) {
        // Name, background flag and time are committed as one edit, so isLoginExpired reads values
        // from the same save.
        prefs.edit()
                .putString(KEY_LAST_ACTIVITY, activityName)
                .putBoolean(KEY_LAST_IN_BACKGROUND, inBackground)
                .putLong(KEY_LAST_ACTIVITY_TIME, time)
                .commit();
    }

    public String getLastActivityName() {
        // Returns an empty string, not null, when nothing has been saved.
        return prefs.getString(KEY_LAST_ACTIVITY, "");
    }

    /**
     * 应用退到后台超过 LOGIN_EXPIRY_MILLIS 后回到前台，需要重新登录
     */
    public boolean isLoginExpired() {
        // Only a saved background state can expire; after a foreground save the time is not read.
        if (!prefs.getBoolean(KEY_LAST_IN_BACKGROUND, false)) {
            return false;
        }
        long time = prefs.getLong(KEY_LAST_ACTIVITY_TIME, 0);
        // The test is strictly greater: exactly 1,800,000 ms (30 min) after the save is still
        // valid, and one millisecond more expires.
        return System.currentTimeMillis() - time > LOGIN_EXPIRY_MILLIS;
    }

    // ---- 协议、新手引导、交易规则 ----

    public boolean isProtocolAgreed(String user, String key) {
        // User and key are joined with underscores, so user u1 and key trade read
        // protocol_u1_trade.
        return prefs.getBoolean("protocol_" + user + "_" + key, false);
    }

    public void setProtocolAgreed(String user, String key) {
        // Only ever stores true; no method here sets the flag back to false.
        prefs.edit().putBoolean("protocol_" + user + "_" + key, true).commit();
    }

    public boolean isGuideShown(String user, String screen) {
        return prefs.getBoolean("guide_" + user + "_" + screen, false);
    }

    public void setGuideShown(String user, String screen, boolean shown) {
        prefs.edit().putBoolean("guide_" + user + "_" + screen, shown).commit();
    }

    public boolean isTradeRuleUnread(String symbol, int lobbyType) {
        // Negated, so a rule counts as unread until setTradeRuleRead has stored true for this
        // lobby type and symbol.
        return !prefs.getBoolean("trade_rule_" + lobbyType + "_" + symbol, false);
    }

    public void setTradeRuleRead(String symbol, int lobbyType) {
        prefs.edit().putBoolean("trade_rule_" + lobbyType + "_" + symbol, true).commit();
    }

    public void setKnowAboutProductViewed(boolean viewed) {
        prefs.edit().putBoolean(KEY_KNOW_ABOUT_PRODUCT, viewed).commit();
    }

    // ---- 首页弹窗广告 ----

    /**
     * 与上次关闭弹窗时保存的广告 id 不同即为新广告
     */
    public boolean hasNewAds(NewsNoticeModel ads) {
        // Compares id strings built by adIds against the saved one. Before any save the default is
        // empty, so any non-empty list counts as new. An empty or null list also builds an empty
        // string and reports no new ads.
        return !adIds(ads).equals(prefs.getString(KEY_ADS, ""));
    }

    public void saveAds(NewsNoticeModel ads) {
        prefs.edit().putString(KEY_ADS, adIds(ads)).commit();
    }

    /**
     * Appends each id followed by ';' in list order, so ids 3 and 7 give "3;7;" and the same ids
     * in another order count as different.
     */
    private static String adIds(NewsNoticeModel ads) {
        StringBuilder ids = new StringBuilder();
        List<NewsNoticeModel.New> list = ads.getNewsNoticeList();
        if (list != null) {
            for (NewsNoticeModel.New item : list) {
                ids.append(item.getId()).append(';');
            }
        }
        return ids.toString();
    }

    // ---- 快捷交易，按大厅类型、用户和合约保存 ----

    private static String quickBuyKey(int lobbyType, String user, String futuresCode) {
        // Lobby type 2, user u1 and contract CL give quick_buy_2_u1_CL; "_enabled" and "_data" are
        // appended to it for the switch and the saved order.
        return "quick_buy_" + lobbyType + "_" + user + "_" + futuresCode;
    }

    public boolean isQuickBuyEnabled(int lobbyType, String user, String futuresCode) {
        return prefs.getBoolean(quickBuyKey(lobbyType, user, futuresCode) + "_enabled", false);
    }

    /**
     * 保存下单设置并开启快捷交易
     */
    public boolean openQuickBuy(int lobbyType, String user, FuturesPayOrderData orderData) {
        // The contract code is taken from the order data, so it must match the futuresCode later
        // passed to isQuickBuyEnabled and getQuickBuyData.
        String key = quickBuyKey(lobbyType, user, orderData.getFuturesCode());
        // Returns commit's result, which is false if writing to disk failed.
        return prefs.edit()
                .putString(key + "_data", new Gson().toJson(orderData))
                .putBoolean(key + "_enabled", true)
                .commit();
    }

    /**
     * 关闭快捷交易，下单设置保留
     */
    public boolean closeQuickBuy(int lobbyType, String user, String futuresCode) {
        // Only the flag changes; the _data entry stays, so getQuickBuyData still returns the saved
        // settings after closing.
        return prefs.edit()
                .putBoolean(quickBuyKey(lobbyType, user, futuresCode) + "_enabled", false)
                .commit();
    }

    public FuturesPayOrderData getQuickBuyData(int lobbyType, String user, String futuresCode) {
        String json = prefs.getString(quickBuyKey(lobbyType, user, futuresCode) + "_data", null);
        // Returns null when no settings were saved, or when an empty string was stored.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, FuturesPayOrderData.class);
    }
}
