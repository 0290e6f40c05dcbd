package com.talvatia.saas.order.client.data.collision;

import lombok.Getter;
import lombok.Setter;

/**
 * One stair of a bundle sub-rule.
 */
@Getter
@Setter
public class CollisionGoodsRuleDetail {
    private int quantity;
    /** Above quantity it makes the stair a range. */
    private int maxQuantity;
    /** Percent of the discounted unit price, e.g. 80; null for none. */
    private Integer discountRate;
    /** Unit price in fen; null for none. */
    private Long price;
}
