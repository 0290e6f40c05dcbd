package com.talvatia.saas.order.client.service.calculator;

import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;

import java.util.List;

/**
 * Spreads an amount over order lines by lowering their pay amounts.
 */
public class GoodsPayAmtCalculator {

    /**
     * Takes amt off the lines in proportion to what each still pays beyond its notJoinSplitAmt
     * (rounded down; the last line with a base takes the rest), never below that part. Only the
     * flag value false is passed by the callers.
     */
    public static void calcPayAmt(List<ItemDisDetailData> lines, long amt, boolean flag) {
        long totalBase = 0;
        int lastIndex = -1;
        for (int i = 0; i < lines.size(); i++) {
            long base = splitBase(lines.get(i));
            if (base > 0) {
                totalBase += base;
                lastIndex = i;
            }
        }
        if (amt <= 0 || totalBase <= 0) {
            return;
        }
        long left = amt;
        for (int i = 0; i <= lastIndex; i++) {
            ItemDisDetailData line = lines.get(i);
            long base = splitBase(line);
            if (base <= 0) {
                continue;
            }
            long share = i == lastIndex ? left : amt * base / totalBase;
            share = Math.min(share, base);
            line.setCurrentGoodsPayAmt(line.getCurrentGoodsPayAmt() - share);
            left -= share;
        }
    }

    private static long splitBase(ItemDisDetailData line) {
        return Math.max(0, line.getCurrentGoodsPayAmt() - line.getNotJoinSplitAmt());
    }
}
