/*
 * Arithmetic helpers that turn doubles into exact decimals before computing, plus null-safe sign
 * checks.
 */
package com.miberio.magnifier.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 用 BigDecimal 做 double 的加减乘除，避免二进制浮点误差(0.1 + 0.2 = 0.3)。
 */
public final class BigDecimalUtil {

    /** 除法保留的小数位数 */
    private static final int DIVIDE_SCALE = 10;

    private BigDecimalUtil() {
    }

    public static BigDecimal add(double first, double second) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1; add(0.1,
        // 0.2) is 0.3. NaN or infinite arguments throw NumberFormatException.
        return BigDecimal.valueOf(first).add(BigDecimal.valueOf(second));
    }

    public static BigDecimal subtract(double first, double second) {
        return BigDecimal.valueOf(first).subtract(BigDecimal.valueOf(second));
    }

    public static BigDecimal multiply(double first, double second) {
        return BigDecimal.valueOf(first).multiply(BigDecimal.valueOf(second));
    }

    /**
     * 保留 10 位小数，四舍五入，末尾的 0 去掉；除数为 0 时抛 ArithmeticException
     */
    public static BigDecimal divide(double first, double second) {
        // divide(1, 3) gives 0.3333333333; divide(1, 4) gives 0.2500000000, which
        // stripTrailingZeros turns into 0.25.
        return BigDecimal.valueOf(first).divide(BigDecimal.valueOf(second), DIVIDE_SCALE, RoundingMode.HALF_UP)
                .stripTrailingZeros();
    }

    public static boolean isPositive(BigDecimal value) {
        // A null value counts as neither positive nor non-negative.
        return value != null && value.signum() > 0;
    }

    public static boolean isNotNegative(BigDecimal value) {
        return value != null && value.signum() >= 0;
    }
}
