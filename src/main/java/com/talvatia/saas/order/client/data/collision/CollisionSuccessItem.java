/*
 * One bundle that formed: its goods id and name, copy count and discount.
 */
package com.talvatia.saas.order.client.data.collision;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CollisionSuccessItem {
    private long collisionGoodsId;
    private String collisionGoodsName;
    private int collisionCount;
    private long collisionDisAmt;
}
