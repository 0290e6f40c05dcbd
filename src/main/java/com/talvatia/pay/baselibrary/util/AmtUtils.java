package com.talvatia.pay.baselibrary.util;

import com.talvatia.pay.saas.setting.SSAppConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmtUtils {

    /**
     * A yuan value with the money symbol and two decimals, half up: 30 gives "¥30.00".
     */
    public static String formatSymbolMoneyValue(BigDecimal yuan) {
        BigDecimal value = yuan == null ? BigDecimal.ZERO : yuan;
        return SSAppConfig.getGeneralConfig().getMoneySymbol() + value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
