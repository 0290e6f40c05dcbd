/*
 * A promotion as the server sends it for the shop's products. CopyBeanUtils turns it into the
 * order client's GoodsPromotionData.
 */
package com.talvatia.pay.saas.jarmodel;

import com.talvatia.saas.order.client.data.GoodsPromotionStair;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProductPromotionModel {
    private Long promotionId;
    private String promotionType;
    private String promotionMemo;
    private Integer priority;
    private Long promotionGroup;
    private Long goodsId;
    private String isAllGoods;
    private List<Long> goodsIdList;
    private String hasExpire;
    private String isAvailableHoliday;
    /** Paused days, as yyyy-MM-dd or yyyyMMdd. */
    private List<String> pauseDateList;
    /** "1" weekly, "2" monthly. */
    private String timeRule;
    /** 1 = Monday ... 7 = Sunday. */
    private List<Integer> dayOfWeekArray;
    private List<Integer> dayOfMonthArray;
    private String effectiveTime;
    private String startHours;
    private String endHours;
    private String isForever;
    private String startTm;
    private String endTm;
    private List<String> limitLevelList;
    private String favGiftWay;
    private BigDecimal disStartNumber;
    private boolean openStair;
    private List<GoodsPromotionStair> stairList;

    /**
     * A single-goods (单品) promotion, priced per goods; the whole-order types "17" and "18" are not.
     */
    public boolean isSinglePromotion() {
        return !"17".equals(promotionType) && !"18".equals(promotionType);
    }
}
