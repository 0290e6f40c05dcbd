/*
 * Holds a match count and the matched sub-rule groups behind it.
 */
package com.talvatia.saas.order.client.collision.model;

import java.util.List;

public class MatchResult {
    public int collisionCount;
    public List<MatchedRuleItem> matchedItems;
}
