package com.talvatia.saas.order.client.collision.model;

import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;

/** A line with the remainder its proportional share lost to rounding. */
public class RemainderUnit {
    public ItemDisDetailData detail;
    public int ruleIndex;
    public long remainder;

    public RemainderUnit(ItemDisDetailData detail, int ruleIndex, long remainder) {
        this.detail = detail;
        this.ruleIndex = ruleIndex;
        this.remainder = remainder;
    }
}
