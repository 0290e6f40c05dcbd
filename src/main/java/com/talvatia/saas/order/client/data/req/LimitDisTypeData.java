package com.talvatia.saas.order.client.data.req;

import lombok.Getter;
import lombok.Setter;

/**
 * Discount kinds the request bars (all allowed by default).
 */
@Getter
@Setter
public class LimitDisTypeData {
    /** Bundle (撞餐) discounts barred. */
    private boolean limitCollision;
    /** Group-buy vouchers barred. */
    private boolean limitGroupPay;
}
