package com.talvatia.saas.order.client.data.collision;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Result of the bundle discount: the bundles formed, or what each bundle still misses.
 */
@Getter
@Setter
public class CollisionDisData {
    private List<CollisionSuccessItem> successList = new ArrayList<>();
    private List<CollisionPendingItem> pendingList = new ArrayList<>();
    private long collisionDisAmt;
}
