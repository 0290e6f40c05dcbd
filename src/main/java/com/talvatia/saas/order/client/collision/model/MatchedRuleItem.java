/*
 * Records one sub-rule group's match: its goods range, the matching order lines, the quantities
 * available and required, and the allocations for each copy.
 */
package com.talvatia.saas.order.client.collision.model;

import com.talvatia.saas.order.client.data.collision.CollisionGoodsRelate;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;

import java.util.List;

/** One sub-rule group matched against the order lines. */
public class MatchedRuleItem {
    public CollisionGoodsRelate relate;
    public List<ItemDisDetailData> matchedDetails;
    public double availableCount;
    public int requiredQuantity;
    public int appliedCount;
    public List<GroupAllocation> groupAllocations;
    public int usedQuantity;
}
