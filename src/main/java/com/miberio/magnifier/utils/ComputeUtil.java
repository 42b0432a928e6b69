/*
 * Price ratio calculations done in BigDecimal and returned as double. They return 0 whenever the
 * base price cannot form a ratio.
 */
package com.miberio.magnifier.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ComputeUtil {

    private ComputeUtil() {
    }

    /**
     * 目标价相对当前价的涨跌比例 (target - price) / price，保留 scale 位小数；当前价不大于 0 时为 0
     */
    public static double calcProfitRatio(double price, double target, int scale) {
        if (price <= 0) {
            return 0;
        }
        // Example: price 10, target 12, scale 4 gives (12 − 10) / 10 = 0.2000, returned as 0.2. A
        // negative scale is treated as 0.
        return BigDecimal.valueOf(target).subtract(BigDecimal.valueOf(price))
                .divide(BigDecimal.valueOf(price), Math.max(scale, 0), RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 涨跌幅 (last - preClose) / preClose，保留 scale 位小数；缺少价格或昨收不大于 0 时为 0
     */
    public static double changeRate(Double preClose, Double last, int scale) {
        if (preClose == null || last == null || preClose <= 0) {
            return 0;
        }
        // Yesterday's close is the base and the last price is the target, so 10 → 9.5 at scale 4
        // gives −0.05.
        return calcProfitRatio(preClose, last, scale);
    }

    /**
     * 作为输入框默认值的价格：没有报价(负数)时为 0，否则保留 2 位小数
     */
    public static double normalizePrice(double price) {
        if (price < 0) {
            return 0;
        }
        // valueOf keeps 3.145 as written, so HALF_UP yields 3.15 rather than rounding a binary
        // approximation down.
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
