/*
 * Line amount in fen, computed with BigDecimal so that fractional counts round exactly.
 */
package com.talvatia.pay.saas.amount;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算（分），四舍五入
 */
public final class AmtHelps {

    private AmtHelps() {
    }

    /** 单价 × 数量，四舍五入到分：(300, 1) -> 300，(-50, 0.8) -> -40 */
    public static long goodsTotalAmt(long price, double count) {
        // valueOf goes through the decimal text, so 0.8 stays exactly 0.8. HALF_UP rounds halves
        // away from zero: (-5, 0.5) gives -2.5, which becomes -3.
        return BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(count))
                .setScale(0, RoundingMode.HALF_UP).longValue();
    }
}
