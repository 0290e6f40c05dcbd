package com.talvatia.saas.order.client.collision.model;

import com.talvatia.saas.order.client.data.collision.CollisionGoodsConfig;

import java.util.List;

/** The config that saves most in one round. */
public class RoundBestResult {
    public long disAmt;
    public CollisionGoodsConfig config;
    public List<MatchedRuleItem> matchedItems;
    public int appliedCount;
}
