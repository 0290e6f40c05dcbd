package com.talvatia.pay.saas.data;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.translate.I18nUtils;

/**
 * Display texts of the app's codes.
 */
public final class ConstHelps {

    private ConstHelps() {
    }

    /** Default name of a promotion type, for a promotion with no memo. */
    public static String getProductPromotionStr(String promotionType) {
        if ("02".equals(promotionType) || "23".equals(promotionType)) {
            return I18nUtils.getString(R.string.promotion_buy_gift);
        }
        return I18nUtils.getString(R.string.promotion_default_name);
    }
}
