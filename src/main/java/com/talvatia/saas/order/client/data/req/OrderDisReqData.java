/*
 * The request of a discount calculation: the order's lines and the discounts that may apply.
 */
package com.talvatia.saas.order.client.data.req;

import com.talvatia.saas.order.client.data.GoodsPromotionData;
import com.talvatia.saas.order.client.data.collision.CollisionGoodsConfig;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.itemDis.bargain.multi.MultiBargainDisParamData;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderDisReqData {
    private String orderNo;
    private List<ItemDisDetailData> detailDataList = new ArrayList<>();
    private LimitDisTypeData limitDisTypeData = new LimitDisTypeData();
    /** Bundle configs valid for this order; null or empty means none. */
    private List<CollisionGoodsConfig> collisionConfigList;
    /** Multi-item bargain activities valid for this order. */
    private List<MultiBargainDisParamData> multiBargainList;
    /** Group-buy vouchers the cashier chose. */
    private UserRequireDisData userRequireDisData = new UserRequireDisData();
    /** Promotions to filter; pruned in place. */
    private List<GoodsPromotionData> promotionList = new ArrayList<>();
    /** Today is a shop holiday. */
    private boolean holiday;
    /** The goods just added to the order. */
    private Long addGoodsId;
}
