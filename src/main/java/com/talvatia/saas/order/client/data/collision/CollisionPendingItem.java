package com.talvatia.saas.order.client.data.collision;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A bundle that could not form, with the ranges the order still lacks.
 */
@Getter
@Setter
public class CollisionPendingItem {
    private long collisionGoodsId;
    private String collisionGoodsName;
    private List<Long> pendingRangeIds;
    private String pendingRangeType;
}
