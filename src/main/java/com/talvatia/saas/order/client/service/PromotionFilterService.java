/*
 * Prunes a request's promotion list in place, removing promotions that cannot apply right now or
 * to the goods on the order. All three public entry points call filterPromotionByTime first. It
 * hands each promotion's calendar and clock checks to filterPromotionByTimeDetail and caches the
 * verdict per promotion group, so one member's result decides the whole group. After that,
 * filterPromotion drops promotions that match none of the order's goods.
 * filterPromotion4calcBuyGift keeps only the gift-type promotions that cover the added goods.
 * filterPromotion4GoodsId keeps promotions whose quantity thresholds are reached, either by the
 * added goods or, through canJoinDis, by the promotion's whole goods list. Every method mutates
 * the list held by the request, so callers read the reduced list afterwards.
 */
package com.talvatia.saas.order.client.service;

import com.talvatia.saas.order.client.data.GoodsPromotionData;
import com.talvatia.saas.order.client.data.GoodsPromotionStair;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.util.CollectionUtil;
import com.talvatia.saas.order.client.util.DateUtils;
import com.talvatia.saas.order.client.util.LogUtil;
import com.talvatia.saas.order.client.util.StringUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 过滤优惠活动
 */
public class PromotionFilterService {

    /**
     * Removes each failing promotion through the iterator, so the caller's own list shrinks; a
     * null or empty list returns at once.
     */
    public void filterPromotionByTime(List<GoodsPromotionData> promotionList, boolean isHoliday) {
        if(CollectionUtil.isEmpty(promotionList)) {
            return;
        }

        // The current time is captured once and passed down, so every promotion is judged against
        // the same instant even if the loop crosses a minute or midnight.
        Date date = new Date();
        String dateStr = DateUtils.getCurrentDate();
        String dayOfMonth = DateUtils.getCurrentDate("d");

        Iterator<GoodsPromotionData> iterator = promotionList.iterator();
        // 同一促销组的过滤结果：true移除,false：不移除
        Map<Long, Boolean> filterResultMap = new HashMap<>();
        // 记录已经打印过的promotionGroup
        Set<Long> printPromotionGroupSet = new HashSet<>();
        while (iterator.hasNext()) {
            GoodsPromotionData promotionData = iterator.next();

            // A hasExpire of "0" skips every time check, so the promotion is kept and its group
            // gets no cached verdict.
            if ("0".equals(promotionData.getHasExpire())) {
                continue;
            }

            boolean filter = false;

            Long promotionGroup = promotionData.getPromotionGroup();
            // A null or 0 group means the promotion stands alone and is always checked on its own
            // fields.
            boolean hasGroupId = promotionGroup != null && promotionGroup != 0L;

            // Example: two promotions share group 7. The first fails the weekday check, so the map
            // stores 7→true and it is removed. The second hits the cache and is removed without
            // its own fields being checked, and the log line is printed only once per group.
            // Likewise a cached false keeps later members even if their own rules differ.
            if (hasGroupId && filterResultMap.containsKey(promotionGroup)) {
                filter = filterResultMap.get(promotionGroup);
                if (filter) {
                    if (printPromotionGroupSet.add(promotionGroup)) {
                        LogUtil.info("filterGoodsPromotion 促销活动商品Id:" + promotionData.getGoodsId() + ";促销组过滤缓存命中移除, promotionGroup:" + promotionGroup);
                    }
                    iterator.remove();
                }
                continue;
            } else {
                filter = filterPromotionByTimeDetail(promotionData, isHoliday, date, dateStr, dayOfMonth);
                if (hasGroupId) {
                    filterResultMap.put(promotionGroup, filter);
                }
                if (filter) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns true when the promotion must be removed. The checks run in a fixed order: holiday,
     * pause date, weekday or day-of-month rule, single time window, multiple windows, then date
     * range. The first failure logs and returns true.
     */
    private boolean filterPromotionByTimeDetail(GoodsPromotionData promotionData, boolean isHoliday, Date date, String dateStr, String dayOfMonth) {
        // 节假日不可用
        if ("0".equals(promotionData.getIsAvailableHoliday()) && isHoliday) {
            LogUtil.info("filterGoodsPromotion 促销活动商品Id:" + promotionData.getGoodsId() + "节假日不可用");
            return true;
        }

        // 判断今天是否暂停使用
        if (!CollectionUtil.isEmpty(promotionData.getPauseDateList()) && promotionData.getPauseDateList().contains(dateStr)) {
            LogUtil.info("filterGoodsPromotion 促销活动商品Id:" + promotionData.getGoodsId() + "配置今天暂停使用促销活动");
            return true;
        }

        // 判断当前日期是否符合
        // 1 判断当前星期几
        if ("1".equals(promotionData.getTimeRule()) && StringUtil.isNotEmpty(promotionData.getDayOfWeek())) {
            // dayOfWeek is stored like "[1,3,5]". The brackets are stripped and the rest is split
            // into ["1","3","5"], then matched by exact string against getWeekOfDate, so both must
            // use the same format.
            String weekOfDate = DateUtils.getWeekOfDate(date);
            String weekDays = promotionData.getDayOfWeek().replaceAll("\\[|\\]", "");
            List<String> weekDayList = Arrays.asList(weekDays.split(","));
            if (!weekDayList.contains(weekOfDate)) {
                LogUtil.info("filterGoodsPromotion 促销活动商品Id:" + promotionData.getGoodsId() + ";星期不符合：" + promotionData.getDayOfWeek() + ",当前星期：" + weekOfDate);
                return true;
            }
        }

        // 2 判断当前日期
        if ("2".equals(promotionData.getTimeRule()) && StringUtil.isNotEmpty(promotionData.getDayOfMonth())) {
            // The same parsing is matched against the "d" pattern, which has no leading zero:
            // "[5,15]" matches on the 5th, while an entry "05" would never match.
            String monthDays = promotionData.getDayOfMonth().replaceAll("\\[|\\]", "");
            List<String> monthDayList = Arrays.asList(monthDays.split(","));
            if (!monthDayList.contains(dayOfMonth)) {
                LogUtil.info("filterGoodsPromotion 促销活动商品Id:" + promotionData.getGoodsId() + ";每月几号不符合：" + promotionData.getDayOfMonth() + ",当前几号：" + dayOfMonth);
                return true;
            }
        }

        // 判断当前时分是否符合

        if(StringUtil.isEmpty(promotionData.getEffectiveTime()) && StringUtil.isNotEmpty(promotionData.getStartHours())
            && StringUtil.isNotEmpty(promotionData.getEndHours())) {
            // The single HHmm window is used only when effectiveTime is empty; if either start or
            // end hour is empty, no clock check is made at all.
            if(!DateUtils.isInDate(date, new String[]{promotionData.getStartHours(),promotionData.getEndHours()}, "HHmm")) {
                LogUtil.info("filterGoodsPromotion 促销活动商品Id:" + promotionData.getGoodsId() + ";时间点不符合：" + promotionData.getStartHours() + "-" + promotionData.getEndHours() + ",当前时间点：" + date);
                return true;
            }
        }


        // 判断时间段
        if (StringUtil.isNotEmpty(promotionData.getEffectiveTime())) {
            // When effectiveTime is set, it replaces the single start/end window entirely.
            if (checkMoreHoursCannotUse(promotionData.getEffectiveTime(), date)) {
                LogUtil.info("filterGoodsPromotion 促销活动商品Id:" + promotionData.getGoodsId() + ";时间点不符合多段时间的任一时间段：" + promotionData.getEffectiveTime() + ",当前时间点：" + date);
                return true;
            }
        }

        // 判断日期是否符合

        if ("0".equals(promotionData.getIsForever())) {
            if (StringUtil.isNotEmpty(promotionData.getStartTm()) && StringUtil.isNotEmpty(promotionData.getEndTm())) {
                if (!DateUtils.compDate(promotionData.getStartTm(), promotionData.getEndTm(), dateStr)) {
                    LogUtil.info("filterGoodsPromotion 促销活动商品Id:" + promotionData.getGoodsId() + ";日期不符合：" + promotionData.getStartTm() + "-" + promotionData.getEndTm() + ",当前日期：" + dateStr);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Parses effectiveTime as comma-separated HH:mm ranges joined by "-", e.g.
     * "09:00-11:00,17:00-20:00". It returns false at the first range containing now, and true only
     * when no range matches.
     */
    private boolean checkMoreHoursCannotUse(String effectiveTime, Date date) {
        for (String time : effectiveTime.split(",")) {
            if (DateUtils.isInDate(date, time.split("-"), "HH:mm")) {
                // 有任一时间段可用即可
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps a promotion only if its goods list shares at least one goods id with the order lines.
     * With no order lines, the whole list is cleared, including all-goods promotions.
     */
    public void filterPromotionByGoods(OrderDisReqData orderDisReqData) {
        List<GoodsPromotionData> promotionList = orderDisReqData.getPromotionList();
        if (CollectionUtil.isEmpty(promotionList)) {
            return;
        }

        List<ItemDisDetailData> detailDataList = orderDisReqData.getDetailDataList();
        if(CollectionUtil.isEmpty(detailDataList)) {
            promotionList.clear();
            return;
        }

        // The set collapses goods that repeat across several lines, so each id is looked up once
        // per promotion.
        Set<Long> goodsIdSet = new HashSet<>();
        for (ItemDisDetailData detailData : detailDataList) {
            goodsIdSet.add(detailData.getGoodsId());
        }

        Iterator<GoodsPromotionData> iterator = promotionList.iterator();
        while (iterator.hasNext()) {
            GoodsPromotionData promotionData = iterator.next();

            List<Long> goodsIdList = promotionData.getGoodsIdList();

            // 全部商品适用的活动不需要用此过滤
            if ("1".equals(promotionData.getIsAllGoods())) {
                continue;
            }

            // A promotion that is not for all goods and has an empty goods list cannot match
            // anything, so it is dropped.
            if(CollectionUtil.isEmpty(goodsIdList)) {
                iterator.remove();
                continue;
            }

            // noGoodsMatch stays true only when none of the order's ids is in the list; for
            // example, order {1,2} against list [3,4] removes the promotion.
            boolean noGoodsMatch = true;
            for (Long goodsId : goodsIdSet) {
                if(goodsIdList.contains(goodsId)) {
                    noGoodsMatch = false;
                    break;
                }
            }

            if (noGoodsMatch) {
                LogUtil.info("filterGoodsPromotion 促销活动商品Id:" + promotionData.getPromotionId() + ";适用商品不符合：");
                iterator.remove();
            }

        }
    }

    /**
     * The time filter must run before the goods filter; both act on the same list object taken
     * from the request.
     */
    public void filterPromotion(OrderDisReqData orderDisReqData) {
        long start = System.currentTimeMillis();
        LogUtil.info("filterPromotion ");
        // 过滤不能用的促销活动： 按时间，节假日，星期，日期
        filterPromotionByTime(orderDisReqData.getPromotionList(), orderDisReqData.isHoliday());

        filterPromotionByGoods(orderDisReqData);

        long end = System.currentTimeMillis();
        LogUtil.info("filterPromotion:" + (end - start));
    }

    public void filterPromotion4calcBuyGift(OrderDisReqData orderDisReqData) {
        long start = System.currentTimeMillis();
        LogUtil.info("filterPromotion4calcBuyGift ");
        // 过滤不能用的促销活动： 按时间，节假日，星期，日期
        filterPromotionByTime(orderDisReqData.getPromotionList(), orderDisReqData.isHoliday());

        // The list is re-read after time filtering; if it is now empty, the method returns before
        // the timing log.
        List<GoodsPromotionData> promotionList = orderDisReqData.getPromotionList();
        if (CollectionUtil.isEmpty(promotionList)) {
            return;
        }

        Iterator<GoodsPromotionData> iterator = promotionList.iterator();
        while (iterator.hasNext()) {
            GoodsPromotionData promotionData = iterator.next();

            List<Long> goodsIdList = promotionData.getGoodsIdList();

            if(CollectionUtil.isEmpty(goodsIdList)) {
                iterator.remove();
                continue;
            }

            // 只计算买赠
            if (!"02".equals(promotionData.getPromotionType())
                && !"23".equals(promotionData.getPromotionType())) {
                iterator.remove();
                continue;
            }
            // Promotions with favGiftWay "01" are dropped even when their type passes.
            if ("01".equals(promotionData.getFavGiftWay())) {
                iterator.remove();
                continue;
            }

            // The last test keeps only promotions whose goods list contains the added goods id.
            if (!goodsIdList.contains(orderDisReqData.getAddGoodsId())) {
                iterator.remove();
            }
        }

        long end = System.currentTimeMillis();
        LogUtil.info("filterPromotion4calcBuyGift:" + (end - start));
    }

    /**
     * After time filtering, keeps promotions that cover the added goods and whose start quantity
     * is reached.
     */
    public void filterPromotion4GoodsId(OrderDisReqData orderDisReqData) {
        long start = System.currentTimeMillis();
        LogUtil.info("filterPromotion4GoodsId ");

        // 过滤不能用的促销活动： 按时间，节假日，星期，日期
        filterPromotionByTime(orderDisReqData.getPromotionList(), orderDisReqData.isHoliday());

        List<GoodsPromotionData> promotionList = orderDisReqData.getPromotionList();
        if (CollectionUtil.isEmpty(promotionList)) {
            return;
        }

        // 某商品出现多次时将数量累计
        List<ItemDisDetailData> detailDataList = orderDisReqData.getDetailDataList();

        Long addGoodsId = orderDisReqData.getAddGoodsId();

        // Adds up the quantities of every line for the added goods, skipping gift and exchange-buy
        // lines; three lines of 1, 2 and 1 give 4.
        BigDecimal totalGoodNumber = BigDecimal.ZERO;

        for (ItemDisDetailData detailData : orderDisReqData.getDetailDataList()) {
            if (detailData.isGiftedGoods()
                || detailData.isExchangeBuyGoods()) {
                continue;
            }
            if (detailData.getGoodsId() == addGoodsId) {
                totalGoodNumber = totalGoodNumber.add(BigDecimal.valueOf(detailData.getGoodsNumber()));
            }
        }

        Iterator<GoodsPromotionData> iterator = promotionList.iterator();
        while (iterator.hasNext()) {
            GoodsPromotionData promotionData = iterator.next();

            List<Long> goodsIdList = promotionData.getGoodsIdList();
            // 直接过滤
            if ("17".equals(promotionData.getPromotionType())) {
                iterator.remove();
                continue;
            }

            if ("18".equals(promotionData.getPromotionType())) {
                iterator.remove();
                continue;
            }

            if(CollectionUtil.isEmpty(goodsIdList)) {
                iterator.remove();
                continue;
            }

            if (!goodsIdList.contains(addGoodsId)) {
                iterator.remove();
                continue;
            }

            // Types 02, 01 and 03 compare only the added goods' total with disStartNumber, as
            // doubles; a total of 4 against a start of 5 removes the promotion.
            if ("02".equals(promotionData.getPromotionType())) {
                if (totalGoodNumber.doubleValue() < promotionData.getDisStartNumber().doubleValue()) {
                    iterator.remove();
                    continue;
                }
            }

            // 新买赠
            if ("23".equals(promotionData.getPromotionType())) {
                // With stairs on, only the first stair's start number is tested, so the lowest
                // threshold is expected first; an empty stair list removes the promotion.
                if (promotionData.isOpenStair()) {
                    List<GoodsPromotionStair> stairList = promotionData.getStairList();
                    if(CollectionUtil.isEmpty(stairList)) {
                        iterator.remove();
                        continue;
                    }
                    if(totalGoodNumber.doubleValue() < stairList.get(0).getDisStartNumber()) {
                        iterator.remove();
                        continue;
                    }
                } else {
                    if (totalGoodNumber.doubleValue() < promotionData.getDisStartNumber().doubleValue()) {
                        iterator.remove();
                        continue;
                    }
                }
            }

            // 判断累计商品数量
            if ("01".equals(promotionData.getPromotionType())) {
                if (totalGoodNumber.doubleValue() < promotionData.getDisStartNumber().doubleValue()) {
                    iterator.remove();
                    continue;
                }
            }


            // 判断累计商品数量
            if ("03".equals(promotionData.getPromotionType())) {
                if (totalGoodNumber.doubleValue() < promotionData.getDisStartNumber().doubleValue()) {
                    iterator.remove();
                    continue;
                }
            }

            // Types 07, 09, 16, 19, 20 and 21 count all of the promotion's goods through
            // canJoinDis instead. Any type not named here is kept once it covers the added goods.
            if ("07".equals(promotionData.getPromotionType())) {
                if (!canJoinDis(promotionData, detailDataList)) {
                    iterator.remove();
                    continue;
                }
            }

            if ("09".equals(promotionData.getPromotionType())) {
                if (!canJoinDis(promotionData, detailDataList)) {
                    iterator.remove();
                    continue;
                }
            }

            if ("16".equals(promotionData.getPromotionType())) {
                if (!canJoinDis(promotionData, detailDataList)) {
                    iterator.remove();
                    continue;
                }
            }

            if ("19".equals(promotionData.getPromotionType())) {
                if (!canJoinDis(promotionData, detailDataList)) {
                    iterator.remove();
                    continue;
                }
            }


            if ("20".equals(promotionData.getPromotionType())) {
                if (!canJoinDis(promotionData, detailDataList)) {
                    iterator.remove();
                    continue;
                }
            }

            if ("21".equals(promotionData.getPromotionType())) {
                if (!canJoinDis(promotionData, detailDataList)) {
                    iterator.remove();
                    continue;
                }
            }

        }

        long end = System.currentTimeMillis();
        LogUtil.info("filterPromotion4GoodsId:" + (end - start));
    }

    public boolean canJoinDis(GoodsPromotionData promotionData, List<ItemDisDetailData> detailDataList) {
        BigDecimal totalGoodNumber = BigDecimal.ZERO;

        for (long goodsId : promotionData.getGoodsIdList()) {
            for (ItemDisDetailData detailData : detailDataList) {
                if (detailData.isGiftedGoods()
                    || detailData.isExchangeBuyGoods() ) {
                    continue;
                }
                if (detailData.getGoodsId() == goodsId) {
                    totalGoodNumber = totalGoodNumber.add(BigDecimal.valueOf(detailData.getGoodsNumber()));
                }
            }
        }

        // Equality counts as reaching the threshold; the comparison is made on double values.
        if (totalGoodNumber.doubleValue() >= promotionData.getDisStartNumber().doubleValue()) {
            return true;
        }

        return false;
    }
}
