package com.talvatia.saas.order.client.collision.model;

import com.talvatia.saas.order.client.data.collision.CollisionGoodsRuleDetail;

/** The stair and quantity one sub-rule gives to one bundle copy. */
public class GroupAllocation {
    public int groupIndex;
    public CollisionGoodsRuleDetail matchedStair;
    public int usedQuantity;
}
