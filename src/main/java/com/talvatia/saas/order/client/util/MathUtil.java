/*
 * BigDecimal arithmetic for the order client. Amounts are long fen, quantities double; callers
 * read the results with doubleValue() or longValue() (which truncates).
 */
package com.talvatia.saas.order.client.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtil {

    private MathUtil() {
    }

    public static BigDecimal add(double a, double b, int scale) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal minus(double a, double b, int scale) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal multiply(double a, double b, int scale) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    /** Exact product, no rounding. */
    public static BigDecimal multiplyNoScale(long a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b));
    }

    /** a / b rounded down to a whole number (2200 / 3 gives 733). */
    public static BigDecimal divideNoScale(long a, double b) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 0, RoundingMode.DOWN);
    }

    public static BigDecimal divide(long a, long b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP);
    }

    /** a / b to 2 decimals. */
    public static BigDecimal divide(long a, double b) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 2, RoundingMode.HALF_UP);
    }

    /** a / b to 4 decimals; 0 when b is 0. */
    public static BigDecimal divide4Scale(long a, long b) {
        if (b == 0) {
            return BigDecimal.ZERO;
        }
        return divide(a, b, 4);
    }

    /** Whole part of a / b (5.5 / 2 gives 2). */
    public static double divideToIntegralValue(double a, double b) {
        return BigDecimal.valueOf(a).divideToIntegralValue(BigDecimal.valueOf(b)).doubleValue();
    }

    /** Fen as yuan text with 2 decimals: 5000 gives "50.00". */
    public static String fen2Yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
