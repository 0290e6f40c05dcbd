package com.talvatia.saas.order.client.data;

import lombok.Getter;
import lombok.Setter;

/** One stair (tier) of a promotion. */
@Getter
@Setter
public class GoodsPromotionStair {
    private double disStartNumber;
}
