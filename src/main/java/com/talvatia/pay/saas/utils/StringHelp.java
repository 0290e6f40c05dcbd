/*
 * Formats money held as integer cents and counts held as doubles into text, and parses typed
 * amounts back to cents, using BigDecimal for the decimal steps.
 */
package com.talvatia.pay.saas.utils;

import com.talvatia.pay.saas.setting.SSAppConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 金额（分）与数量的文字格式
 */
public final class StringHelp {

    private StringHelp() {
    }

    /** 元文字转分，四舍五入；空或无法解析为 0 */
    public static long yuanFormatFen(String yuan) {
        if (yuan == null || yuan.trim().isEmpty()) {
            return 0;
        }
        try {
            // "12.345" moves to 1234.5 and rounds half up to 1235; "-1.005" gives -101 since
            // HALF_UP rounds away from zero; "abc" throws and gives 0.
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1850 -> "¥18.50"，-2000 -> "-¥20.00" */
    public static String formatSymbolMoneyFen(long fen) {
        // The sign goes before the currency symbol, taken from the general config, and the digits
        // come from the absolute value.
        return (fen < 0 ? "-" : "") + SSAppConfig.getGeneralConfig().getMoneySymbol() + formatInputAmt(Math.abs(fen));
    }

    public static String formatPrintSymbolMoneyFen(long fen) {
        return formatSymbolMoneyFen(fen);
    }

    /** 9000 -> "90.00" */
    public static String formatPrintMoneyFen(long fen) {
        return formatInputAmt(fen);
    }

    /** 分转元，两位小数，无符号：1234 -> "12.34"，-66 -> "-0.66" */
    public static String formatInputAmt(long fen) {
        // valueOf(fen, 2) puts the point two digits in without floating math and keeps both
        // decimals: 5 gives "0.05", 100 gives "1.00".
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /** 数量去掉尾零，最多 3 位小数：3.0 -> "3"，0.35 -> "0.35" */
    public static String formatDoubleCount(double count) {
        BigDecimal value = BigDecimal.valueOf(count).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros();
        // A count that rounds to zero at three decimals, such as 0.0004, prints as "0".
        return value.signum() == 0 ? "0" : value.toPlainString();
    }

    public static String currentDateAndTime() {
        // Device local time; the US locale keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
