/*
 * Every numeric formatter first passes its argument through toDecimal and returns "" when that
 * gives null. It then rounds with setScale HALF_UP. Price, percent and volume are printed with
 * toPlainString; amount and score go through a DecimalFormat that uses US symbols. The span
 * helpers only decorate text that has already been formatted.
 */
package com.miberio.magnifier.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.talrivex.magnifier.model.newmodel.Product;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金额、价格、百分比等数字的格式化。数字参数可以是 Number 或数字字符串，舍入一律四舍五入(HALF_UP)。
 * <ul>
 * <li>价格：不分组，按小数位数(默认 2 位，或商品价格跳动单位的位数)，例如 3245.1 → "3245.10"</li>
 * <li>金额：千分位分组，默认 2 位小数，例如 12345.678 → "12,345.68"</li>
 * <li>积分：千分位分组，最多 2 位小数，末尾的 0 去掉，例如 1000 → "1,000"</li>
 * <li>百分比：参数为比值，乘以 100 后 2 位小数加 "%"，例如 -0.01234 → "-1.23%"</li>
 * </ul>
 * 正数不带 "+"，调用方按需自行添加；负数带 "-"。
 */
public final class FinancialUtil {

    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);
    private static final BigDecimal HUNDRED_MILLION = new BigDecimal(100000000);
    /** 手续费率：万分之八 */
    private static final BigDecimal FEE_RATE = new BigDecimal("0.0008");

    private FinancialUtil() {
    }

    /**
     * 价格，2 位小数，不分组
     */
    public static String formatPrice(Object value) {
        return formatPrice(value, 2);
    }

    /**
     * 价格，按商品价格跳动单位的小数位数；没有商品时为 2 位
     */
    public static String formatPrice(Object value, Product product) {
        // The scale comes from Product.getPriceScale, or Product.DEFAULT_PRICE_SCALE when no
        // product is given.
        return formatPrice(value, product != null ? product.getPriceScale() : Product.DEFAULT_PRICE_SCALE);
    }

    /**
     * 价格，指定小数位数，不分组
     */
    public static String formatPrice(Object value, int scale) {
        BigDecimal decimal = toDecimal(value);
        if (decimal == null) {
            return "";
        }
        // toPlainString avoids scientific notation, so 1E+3 prints as "1000". A negative scale is
        // treated as 0, so 2.5 becomes "3".
        return decimal.setScale(Math.max(scale, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 金额，千分位，2 位小数
     */
    public static String formatAmount(Object value) {
        return formatAmount(value, 2);
    }

    /**
     * 金额，千分位，指定小数位数
     */
    public static String formatAmount(Object value, int scale) {
        BigDecimal decimal = toDecimal(value);
        if (decimal == null) {
            return "";
        }
        // Builds the pattern from the scale: scale 3 gives "#,##0.000", and scale 0 or less gives
        // "#,##0".
        StringBuilder pattern = new StringBuilder("#,##0");
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('0');
            }
        }
        // Rounding is done in BigDecimal before formatting, so DecimalFormat only adds grouping
        // and padding.
        return format(decimal.setScale(Math.max(scale, 0), RoundingMode.HALF_UP), pattern.toString());
    }

    /**
     * 积分，千分位，最多 2 位小数
     */
    public static String formatScore(Object value) {
        BigDecimal decimal = toDecimal(value);
        if (decimal == null) {
            return "";
        }
        // "##" prints up to two decimals and drops trailing zeros, so 1000.50 becomes "1,000.5"
        // and 1000 becomes "1,000".
        return format(decimal.setScale(2, RoundingMode.HALF_UP), "#,##0.##");
    }

    /**
     * 比值转百分比：0.01234 → "1.23%"
     */
    public static String formatPercent(Object ratio) {
        BigDecimal decimal = toDecimal(ratio);
        if (decimal == null) {
            return "";
        }
        // Example: −0.01234 × 100 = −1.234, rounded to −1.23, printed as "-1.23%".
        return decimal.multiply(HUNDRED).setScale(2, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    /**
     * 成交量/股数：不足一万原样(整数)，一万以上以 "万"，一亿以上以 "亿" 为单位保留 2 位小数
     */
    public static CharSequence formatVolume(Object value) {
        BigDecimal decimal = toDecimal(value);
        if (decimal == null) {
            return "";
        }
        // Thresholds are tested on the absolute value, so −25000 becomes "-2.50万".
        BigDecimal abs = decimal.abs();
        if (abs.compareTo(HUNDRED_MILLION) >= 0) {
            // 123456789 / 100000000 = 1.23456789, printed as "1.23亿".
            return decimal.divide(HUNDRED_MILLION, 2, RoundingMode.HALF_UP).toPlainString() + "亿";
        }
        if (abs.compareTo(TEN_THOUSAND) >= 0) {
            return decimal.divide(TEN_THOUSAND, 2, RoundingMode.HALF_UP).toPlainString() + "万";
        }
        // The threshold is tested before rounding, so 9999.6 prints as "10000" without "万".
        return decimal.setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 文字后接单位，单位按 relativeSize 缩放，例如 ("12.50", 0.5f, "元")
     */
    public static CharSequence formatWithUnit(CharSequence text, float relativeSize, String unit) {
        String head = text == null ? "" : text.toString();
        String tail = unit == null ? "" : unit;
        SpannableString span = new SpannableString(head + tail);
        if (tail.length() > 0) {
            // The size span covers only the unit characters, starting right after the text.
            span.setSpan(new RelativeSizeSpan(relativeSize), head.length(), head.length() + tail.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 小数点及其后的数字按 relativeSize 缩放，例如 "3245.12" 中的 ".12"
     */
    public static CharSequence resizeDecimals(CharSequence text, float relativeSize) {
        String value = text == null ? "" : text.toString();
        SpannableString span = new SpannableString(value);
        // Only the first '.' counts; text without one gets no span.
        int point = value.indexOf('.');
        if (point >= 0) {
            span.setSpan(new RelativeSizeSpan(relativeSize), point, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 手续费 = 价格 × 手数 × 万分之八
     */
    public static BigDecimal calculateFee(Double price, Integer count) {
        // Example: price 10.5, count 100: 10.5 × 100 × 0.0008 = 0.84.
        return BigDecimal.valueOf(price).multiply(new BigDecimal(count)).multiply(FEE_RATE);
    }

    public static Float toFloat(Double value) {
        // Narrowing to float can drop precision beyond about seven significant digits.
        return value == null ? null : Float.valueOf(value.floatValue());
    }

    private static String format(BigDecimal value, String pattern) {
        // US symbols keep "," for grouping and "." for decimals whatever the device locale is.
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * Number 或数字字符串转 BigDecimal；null、空串或非数字返回 null
     */
    private static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // valueOf uses the shortest decimal text of the double; NaN or infinity returns null
        // instead of throwing.
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return null;
            }
            return BigDecimal.valueOf(d);
        }
        if (value instanceof Number) {
            // Other Number types, such as Integer, Long or BigInteger, convert exactly through
            // their decimal text.
            return new BigDecimal(value.toString());
        }
        // Strings are trimmed and commas removed, so a grouped value like "12,345.68" parses back;
        // text that is not a number returns null.
        String text = value.toString().trim().replace(",", "");
        if (text.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
