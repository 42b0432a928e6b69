/*
 * Reads facts about the app's own package. The version name and code come from PackageManager, and
 * the channel name comes from manifest meta-data. A further helper strips a channel name down to
 * its digits. Each failed lookup returns "" or 0 instead of throwing.
 */
package com.miberio.magnifier.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppInfoUtil {

    /** 渠道名所在的 manifest meta-data */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    private AppInfoUtil() {
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // When the package lookup fails, packageInfo returns null and the caller gets "".
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * manifest 中 UMENG_CHANNEL 的值，没有时为 ""
     */
    public static String getChannelName(Context context) {
        try {
            // GET_META_DATA is required; without it info.metaData is not filled in and the channel
            // would always be "".
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get is used rather than getString because a purely numeric meta-data value is
            // stored as an Integer; toString covers both cases.
            Object channel = metaData == null ? null : metaData.get(CHANNEL_KEY);
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 渠道号为渠道名中的数字，例如 "market_1003" → "1003"
     */
    public static String getChannelNumber(String channelName) {
        // Removes every non-digit character; a name with no digits, such as "official", gives "",
        // as does null.
        return channelName == null ? "" : channelName.replaceAll("\\D", "");
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
