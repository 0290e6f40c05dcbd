/*
 * Fixed product code tables. One is the list of promotion type codes treated as per-item price
 * reductions. The other maps each group-buy coupon type to its channel code.
 */
package com.talvatia.pay.saas.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品常量
 */
public final class ProductConst {

    private ProductConst() {
    }

    public static final class PromotionType {
        /** 单品让价类活动（有商品角标）；不含整单类 "17"、"18"。产品取舍。 */
        public static final List<String> ADD_DISCOUNT_PRICE_LIST = Collections.unmodifiableList(
                Arrays.asList("01", "02", "03", "07", "09", "16", "19", "20", "21", "23"));
    }

    public static final class GroupPayChannel {
        /** 团购券类型 -> 团购渠道（可查 null，故用 HashMap） */
        public static final Map<String, String> COUPON_TYPE_MAP = new HashMap<>();

        static {
            // Both listed coupon types map to the same code, and any other type gets no channel.
            // The map can still be changed at run time.
            COUPON_TYPE_MAP.put("1", "1");
            COUPON_TYPE_MAP.put("2", "2");
        }
    }
}
