/*
 * Holds small stateless helpers used across screens. They read one top-level value from a JSON
 * string with Gson, copy text to the clipboard and hash a password through SecurityUtil. They also
 * format numbers through FinancialUtil, measure display length, normalise letter-only search input
 * and map a bank name to an icon. getBankLogoRes takes the icon at the same index as the matched
 * name in ViewConfig's two arrays.
 */
package com.miberio.magnifier.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.security.NoSuchAlgorithmException;

public final class Util {

    private Util() {
    }

    /**
     * 取 JSON 对象顶层 key 的值：字符串/数字/布尔按文本返回，对象和数组返回其 JSON 文本；
     * 没有这个 key、值为 null 或 json 不是对象时返回 null
     */
    public static String getJsonValue(String json, String key) {
        if (json == null || key == null) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement value = object.get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            // A primitive gives its raw text, so the string "abc" comes back without quotes and
            // the number 5 as "5". An object or array comes back serialised, for example {"a":1}.
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null, and then nothing is copied.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * 登录密码只发送其 MD5(小写十六进制)
     */
    public static String encodePassword(String password) {
        try {
            return SecurityUtil.hash(password);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run and is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 2 位小数，不分组
     */
    public static String formatDecimal(Object value) {
        return FinancialUtil.formatPrice(value);
    }

    /**
     * 千分位，2 位小数
     */
    public static String formatAmount(Object value) {
        return FinancialUtil.formatAmount(value);
    }

    /**
     * 以 "万"/"亿" 为单位再接单位，例如 (25000, "元") → "2.50万元"
     */
    public static String formatWithUnit(int amount, String unit) {
        // The unit is appended right after the formatted amount, with no space between them.
        return FinancialUtil.formatVolume(amount) + unit;
    }

    /**
     * 显示长度：中文等非 ASCII 字符算 2，其余算 1
     */
    public static int getTextLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts per UTF-16 char: ASCII (below 0x80) counts 1 and everything else counts 2, so
            // "ab中" measures 4. A character outside the BMP is two surrogate chars, so it counts
            // 4.
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /**
     * 是否全是英文字母(拼音首字母查询)
     */
    public static boolean isLetterInput(String text) {
        // The whole string must be letters, so empty text, digits or spaces give false.
        return text != null && text.matches("[a-zA-Z]+");
    }

    /**
     * 拼音首字母查询统一为大写
     */
    public static String convertLetterInput(String text) {
        // Locale.US keeps the upper-casing the same whatever the device locale is.
        return text == null ? null : text.toUpperCase(java.util.Locale.US);
    }

    /**
     * 银行名称对应的图标（ViewConfig.BANK_NAMES/BANK_ICONS）；不认识的银行用第一个图标
     */
    public static int getBankLogoRes(String bankName) {
        // Searches in order for an exact match. A null or unknown name falls through to the icon
        // at index 0.
        for (int i = 0; i < com.talrivex.magnifier.config.ViewConfig.BANK_NAMES.length; i++) {
            if (com.talrivex.magnifier.config.ViewConfig.BANK_NAMES[i].equals(bankName)) {
                return com.talrivex.magnifier.config.ViewConfig.BANK_ICONS[i];
            }
        }
        return com.talrivex.magnifier.config.ViewConfig.BANK_ICONS[0];
    }
}
