/*
 * Builds the order lines, stair rules, groups and bundle configs that the tests feed to the order
 * service, each with only the fields those tests need.
 */
package com.talvatia.saas.order.client;

import com.talvatia.saas.order.client.data.collision.CollisionGoodsConfig;
import com.talvatia.saas.order.client.data.collision.CollisionGoodsRelate;
import com.talvatia.saas.order.client.data.collision.CollisionGoodsRuleDetail;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Builders of order lines and bundle configs for the library's tests. */
public final class OrderTestData {

    private OrderTestData() {
    }

    public static ItemDisDetailData line(long detailNo, long goodsId, long price, double number) {
        ItemDisDetailData line = new ItemDisDetailData();
        line.setDetailNo(detailNo);
        line.setGoodsId(goodsId);
        line.setGoodsPrice(price);
        line.setGoodsDisPrice(price);
        line.setGoodsNumber(number);
        // The pay amount is read from the line after price, discounted price and number are set,
        // so a new line starts at its undiscounted total, such as 1500 × 2 = 3000.
        line.setCurrentGoodsPayAmt(line.getGoodsTotalDisAmt());
        return line;
    }

    /**
     * Tests pass a null rate for fixed-price bundles and a rate such as 50 for stairs, which
     * halves the price when the quantity falls in quantity..maxQuantity.
     */
    public static CollisionGoodsRuleDetail stair(int quantity, int maxQuantity, Integer discountRate) {
        CollisionGoodsRuleDetail stair = new CollisionGoodsRuleDetail();
        stair.setQuantity(quantity);
        stair.setMaxQuantity(maxQuantity);
        stair.setDiscountRate(discountRate);
        return stair;
    }

    public static List<CollisionGoodsRelate> group(String rangeType, long rangeId, String priceType,
                                                   CollisionGoodsRuleDetail... stairs) {
        CollisionGoodsRelate relate = new CollisionGoodsRelate();
        relate.setRangeType(rangeType);
        relate.setRangeId(rangeId);
        relate.setPriceType(priceType);
        relate.setRuleDetailList(Arrays.asList(stairs));
        // Each entry of a config's group list is itself a list of relates; here it holds one.
        return Collections.singletonList(relate);
    }

    /** Bundle 9001 "combo": one goods 101 and one goods 201 for price, fixed bundle price. */
    public static CollisionGoodsConfig combo(long price, String formulaType) {
        CollisionGoodsConfig config = new CollisionGoodsConfig();
        config.setGoodsId(9001);
        config.setGoodsName("combo");
        config.setCollisionGoodsPrice(price);
        config.setIsSupportWholesale("0");
        // In the tests, type 01 shares the bundle price by value over the pieces and type 02 takes
        // the whole saving off the 201 line.
        config.setFormulaType(formulaType);
        List<List<CollisionGoodsRelate>> groups = new ArrayList<>();
        groups.add(group("01", 101, "01", stair(1, 1, null)));
        groups.add(group("01", 201, "01", stair(1, 1, null)));
        config.setRelateGroupList(groups);
        return config;
    }
}
