/*
 * One bundle ("collision", 撞餐) configuration from the server: the bundle goods, its price and
 * the sub-rule groups of goods it is made of.
 */
package com.talvatia.saas.order.client.data.collision;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CollisionGoodsConfig {
    /** Id of the bundle goods; keys the per-config copy count. */
    private long goodsId;
    private String goodsName;
    /** Bundle price per copy, in fen. */
    private long collisionGoodsPrice;
    /** "0" fixed bundle price; "1" stair (wholesale) mode; other: per-sub-rule pricing. */
    private String isSupportWholesale;
    /** With "0": "01" shares the price by proportion, anything else deducts in reverse. */
    private String formulaType;
    /** "1" flags the bundled lines as fixed-price goods. */
    private String isFixedPriceGoods;
    /** Cap on copies over all rounds; 0 or less means none. */
    private int limitedCopies;
    /** Minimum copies; 0 or less means none. */
    private int startSellCopies;
    /** Sub-rule groups; the first relate of a group holds its stairs. */
    private List<List<CollisionGoodsRelate>> relateGroupList;
}
