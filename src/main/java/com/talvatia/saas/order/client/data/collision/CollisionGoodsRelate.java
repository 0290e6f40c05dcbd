package com.talvatia.saas.order.client.data.collision;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One goods range of a bundle sub-rule.
 */
@Getter
@Setter
public class CollisionGoodsRelate {
    /** "01" rangeId is a goods id, "02" a goods type id. */
    private String rangeType;
    private long rangeId;
    /** "01" original price, "02" the stair's discount rate, "03" the stair's unit price. */
    private String priceType;
    /** Stairs, highest range first. */
    private List<CollisionGoodsRuleDetail> ruleDetailList;
}
