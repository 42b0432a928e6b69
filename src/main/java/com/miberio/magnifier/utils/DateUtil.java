/*
 * Formats and parses dates using the default time zone. Parsing goes through toMillis, which
 * accepts either a digit-only millisecond count or the server or date-only pattern. Formatting
 * creates a fresh SimpleDateFormat on every call. Day comparisons anchor both instants to noon of
 * their day before subtracting.
 */
package com.miberio.magnifier.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化。服务器的时间字符串为 "yyyy-MM-dd HH:mm:ss"，时间戳为毫秒。
 */
public final class DateUtil {

    public static final String PATTERN_SERVER = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    /** 日期与时间之间两个空格，列表里按 "  " 拆成两行 */
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd  HH:mm";
    public static final String PATTERN_TIME = "HH:mm:ss";

    private DateUtil() {
    }

    /**
     * 日期字符串换格式，例如 ("2017-03-08 09:30:00", "yyyy-MM-dd HH:mm:ss", "HH:mm:ss") → "09:30:00"。
     * 解析不了时原样返回，null 返回 ""
     */
    public static String convertFormat(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return "";
        }
        // If parsing fails, the caller gets the input unchanged rather than "".
        Date parsed = parse(date, fromPattern);
        return parsed == null ? date : format(parsed.getTime(), toPattern);
    }

    public static String format(long millis, String pattern) {
        // A new formatter per call because SimpleDateFormat is not safe to share between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 时间戳 → "yyyy-MM-dd"
     */
    public static String formatDate(Long millis) {
        return millis == null ? "" : format(millis, PATTERN_DATE);
    }

    /**
     * 服务器时间字符串或毫秒数 → "yyyy-MM-dd"
     */
    public static String formatDate(String date) {
        Long millis = toMillis(date);
        // Unlike formatDateTime(String), an unparseable string comes back as it was.
        return millis == null ? (date == null ? "" : date) : formatDate(millis);
    }

    /**
     * 时间戳 → "yyyy-MM-dd  HH:mm"（中间两个空格）
     */
    public static String formatDateTime(Long millis) {
        return millis == null ? "" : format(millis, PATTERN_DATE_TIME);
    }

    public static String formatDateTime(long millis) {
        return format(millis, PATTERN_DATE_TIME);
    }

    /**
     * 服务器时间字符串或毫秒数 → "yyyy-MM-dd  HH:mm"
     */
    public static String formatDateTime(String date) {
        Long millis = toMillis(date);
        // An unparseable or empty string yields "".
        return millis == null ? "" : formatDateTime(millis);
    }

    /**
     * 时间戳 → "HH:mm:ss"
     */
    public static String formatTime(Long millis) {
        return millis == null ? "" : format(millis, PATTERN_TIME);
    }

    public static String formatTime(long millis) {
        return format(millis, PATTERN_TIME);
    }

    /**
     * 相对日期：当天只显示时间；更早的显示 "N" + dayUnit + 时间，N 为相隔的天数。
     * 例如 ("2017-03-06 10:30:00", HH:mm, "天 ") 在 3 月 8 日得到 "2天 10:30"
     */
    public static String formatRelative(String date, SimpleDateFormat timeFormat, String dayUnit) {
        Long millis = toMillis(date);
        if (millis == null) {
            return date == null ? "" : date;
        }
        // Only the time part uses the caller's format; the day count is computed separately.
        String time = timeFormat.format(new Date(millis));
        long days = daysBetween(millis, System.currentTimeMillis());
        // Zero or a negative count, which covers today and dates in the future, shows the time
        // alone.
        return days <= 0 ? time : days + dayUnit + time;
    }

    /**
     * 当前时间，服务器格式 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurrentDateTime() {
        return format(System.currentTimeMillis(), PATTERN_SERVER);
    }

    public static boolean isSameDay(long first, long second) {
        return daysBetween(first, second) == 0;
    }

    /**
     * 日期(字符串前 10 位 "yyyy-MM-dd")是否为今天。T+1：当天买入的股票当天不能卖出
     */
    public static Boolean isValidDate(String date) {
        // The length check guards the substring below against short strings.
        if (date == null || date.trim().length() < PATTERN_DATE.length()) {
            return false;
        }
        // Only the first ten characters are parsed, so a full server timestamp such as "2017-03-08
        // 09:30:00" also works.
        Date parsed = parse(date.trim().substring(0, PATTERN_DATE.length()), PATTERN_DATE);
        return parsed != null && isSameDay(parsed.getTime(), System.currentTimeMillis());
    }

    private static long daysBetween(long from, long to) {
        // Both instants are moved to noon of their day and the difference is divided by one day
        // and rounded, so an hour lost or gained to daylight saving still counts as a whole day.
        // Example: 23:59 on the 6th to 00:01 on the 8th is noon to noon, 2 days.
        return Math.round((startOfDay(to) - startOfDay(from)) / (24d * 60 * 60 * 1000));
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Noon rather than midnight keeps a one-hour shift from moving the instant into a
        // neighbouring day.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Long toMillis(String date) {
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        String text = date.trim();
        // A run of ten or more digits is taken as a millisecond count as it stands.
        if (text.matches("\\d{10,}")) {
            return Long.valueOf(text);
        }
        Date parsed = parse(text, PATTERN_SERVER);
        if (parsed == null) {
            // The date-only pattern is the fallback, so "2017-03-08" is read as midnight of that
            // day.
            parsed = parse(text, PATTERN_DATE);
        }
        return parsed == null ? null : parsed.getTime();
    }

    private static Date parse(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Strict parsing, so a value such as "2017-02-30" fails instead of rolling over into
        // March; text after the matched pattern is ignored.
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
