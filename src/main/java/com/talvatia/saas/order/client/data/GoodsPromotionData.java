/*
 * One promotion as the order client filters it: its goods, its time rules and its quantity
 * thresholds.
 */
package com.talvatia.saas.order.client.data;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GoodsPromotionData {
    private Long promotionId;
    private String promotionType;
    private String promotionMemo;
    /** Sort key, lower first. */
    private Integer priority;
    /** Null or 0: standalone; otherwise the first member of the group decides for all. */
    private Long promotionGroup;
    private Long goodsId;
    /** "1": applies to all goods. */
    private String isAllGoods;
    private List<Long> goodsIdList;
    /** "0": no time limits. */
    private String hasExpire;
    /** "0": not on holidays. */
    private String isAvailableHoliday;
    /** Paused days, yyyy-MM-dd. */
    private List<String> pauseDateList;
    /** "1" weekly (dayOfWeek), "2" monthly (dayOfMonth). */
    private String timeRule;
    /** E.g. "[1,3,5]", 1 = Monday, no spaces. */
    private String dayOfWeek;
    private List<Integer> dayOfWeekArray;
    /** E.g. "[5,15]", no leading zeros. */
    private String dayOfMonth;
    /** "HH:mm-HH:mm[,...]". */
    private String effectiveTime;
    /** "HHmm". */
    private String startHours;
    private String endHours;
    /** "0": limited by startTm/endTm. */
    private String isForever;
    private String startTm;
    private String endTm;
    private List<String> limitLevelList;
    /** "01" leaves the promotion out of buy-gift. */
    private String favGiftWay;
    private BigDecimal disStartNumber = BigDecimal.ZERO;
    private boolean openStair;
    /** Ascending by start number. */
    private List<GoodsPromotionStair> stairList;
}
