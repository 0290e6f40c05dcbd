/*
 * Checks how PromotionFilterService narrows a promotion list in place. It filters by time rules,
 * by the goods in the order, by the gift goods just added, and by whether the order reaches each
 * promotion's quantity threshold. The time rules cover week or month days, hours, validity dates,
 * pause dates, holidays and promotion groups. Helpers build a promotion on given goods, a
 * time-limited promotion on goods 101, and a request. ids reads back the surviving ids in list
 * order, so each test compares one list.
 */
package com.talvatia.saas.order.client;

import static com.talvatia.saas.order.client.OrderTestData.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvatia.pay.saas.calc.CopyBeanUtils;
import com.talvatia.pay.saas.jarmodel.ProductPromotionModel;
import com.talvatia.saas.order.client.data.GoodsPromotionData;
import com.talvatia.saas.order.client.data.GoodsPromotionStair;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.service.PromotionFilterService;
import com.talvatia.saas.order.client.util.DateUtils;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PromotionFilterServiceTest {

    private static GoodsPromotionData promotion(long id, String type, Long... goodsIds) {
        GoodsPromotionData promotion = new GoodsPromotionData();
        promotion.setPromotionId(id);
        promotion.setPromotionType(type);
        // A fresh ArrayList, so each promotion gets its own changeable goods list.
        promotion.setGoodsIdList(new ArrayList<>(Arrays.asList(goodsIds)));
        return promotion;
    }

    private static GoodsPromotionData timed(long id) {
        GoodsPromotionData promotion = promotion(id, "01", 101L);
        // hasExpire 1 switches on the time checks; promotion 5 below sets 0 and survives a pause
        // on today.
        promotion.setHasExpire("1");
        return promotion;
    }

    private static List<Long> ids(List<GoodsPromotionData> promotions) {
        List<Long> ids = new ArrayList<>();
        for (GoodsPromotionData promotion : promotions) {
            ids.add(promotion.getPromotionId());
        }
        return ids;
    }

    private static OrderDisReqData order(List<GoodsPromotionData> promotions, ItemDisDetailData... lines) {
        OrderDisReqData req = new OrderDisReqData();
        req.setPromotionList(promotions);
        req.setDetailDataList(Arrays.asList(lines));
        return req;
    }

    @Test
    public void timeRulesRemoveWhatIsNotLiveNow() {
        String today = DateUtils.getCurrentDate();
        int dayOfMonth = Integer.parseInt(DateUtils.getCurrentDate("d"));
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        // A one-hour window starting two hours from now, such as 15:30-16:30 when run at 13:30, so
        // it is not live at run time.
        String laterWindow = new SimpleDateFormat("HH:mm").format(later.getTime()) + "-"
                + new SimpleDateFormat("HH:mm").format(new Date(later.getTimeInMillis() + 3600_000L));

        GoodsPromotionData live = timed(1);
        live.setTimeRule("1");
        // The day list holds today's week number, the hours span the whole day and the dates
        // surround now, so every time check passes.
        live.setDayOfWeek("[" + DateUtils.getWeekOfDate(new Date()) + ",9]");
        live.setStartHours("0000");
        live.setEndHours("2359");
        live.setIsForever("0");
        live.setStartTm("2020-01-01");
        live.setEndTm("2999-12-31 00:00:00");
        GoodsPromotionData otherHours = timed(2);
        otherHours.setEffectiveTime(laterWindow);
        GoodsPromotionData otherDay = timed(3);
        otherDay.setPromotionGroup(7L);
        otherDay.setTimeRule("2");
        // A month day that is never today: day 2 on the 1st, day 1 otherwise.
        otherDay.setDayOfMonth("[" + (dayOfMonth == 1 ? 2 : 1) + "]");
        GoodsPromotionData sameGroup = timed(4);
        // This differs from a plain timed promotion only by sharing group 7 with otherDay, and the
        // test expects it removed as well.
        sameGroup.setPromotionGroup(7L);
        GoodsPromotionData noLimits = promotion(5, "01", 101L);
        noLimits.setHasExpire("0");
        // Paused today, but with hasExpire 0 it is expected to stay.
        noLimits.setPauseDateList(Collections.singletonList(today));
        GoodsPromotionData paused = timed(6);
        paused.setPauseDateList(Collections.singletonList(today));
        GoodsPromotionData notOnHolidays = timed(7);
        notOnHolidays.setIsAvailableHoliday("0");

        List<GoodsPromotionData> promotions = new ArrayList<>(Arrays.asList(live, otherHours, otherDay, sameGroup,
                noLimits, paused, notOnHolidays));
        new PromotionFilterService().filterPromotionByTime(promotions, true);
        // Only 1 and 5 remain, in their first order, in the same list object passed in.
        assertEquals(Arrays.asList(1L, 5L), ids(promotions));
    }

    @Test
    public void orderFilterKeepsPromotionsTouchingTheOrderGoods() {
        GoodsPromotionData allGoods = promotion(3, "01");
        allGoods.setIsAllGoods("1");
        // An all-goods promotion matches with no goods list at all.
        allGoods.setGoodsIdList(null);
        List<GoodsPromotionData> promotions = new ArrayList<>(Arrays.asList(promotion(1, "01", 101L),
                promotion(2, "01", 300L), allGoods, promotion(4, "01")));
        OrderDisReqData req = order(promotions, line(1, 101, 100, 2), line(2, 102, 100, 1));

        new PromotionFilterService().filterPromotion(req);
        // Promotion 2 covers only goods 300 and promotion 4 covers none, so neither touches an
        // order of 101 and 102.
        assertEquals(Arrays.asList(1L, 3L), ids(req.getPromotionList()));

        req.setDetailDataList(new ArrayList<>());
        // The list already filtered once is filtered again against an order with no lines, and
        // even all-goods promotion 3 goes.
        new PromotionFilterService().filterPromotion(req);
        assertTrue(req.getPromotionList().isEmpty());
    }

    @Test
    public void buyGiftFilterKeepsGiftPromotionsOfTheAddedGoods() {
        GoodsPromotionData kept = promotion(1, "02", 101L);
        kept.setFavGiftWay("02");
        GoodsPromotionData wrongWay = promotion(2, "23", 101L);
        wrongWay.setFavGiftWay("01");
        OrderDisReqData req = order(new ArrayList<>(Arrays.asList(kept, wrongWay, promotion(3, "01", 101L),
                promotion(4, "02", 102L))), line(1, 101, 100, 1));
        req.setAddGoodsId(101L);

        new PromotionFilterService().filterPromotion4calcBuyGift(req);
        // Promotion 4 has the right type but covers 102 rather than the added 101. Promotion 3 has
        // type 01 and promotion 2 has gift way 01, so only promotion 1 survives.
        assertEquals(Collections.singletonList(1L), ids(req.getPromotionList()));
    }

    @Test
    public void quantityFilterKeepsPromotionsWhoseThresholdIsReached() {
        ItemDisDetailData gift = line(3, 1001, 100, 1);
        gift.setGiftedGoods(true);
        GoodsPromotionData three = promotion(1, "02", 1001L);
        three.setDisStartNumber(BigDecimal.valueOf(3));
        GoodsPromotionData five = promotion(2, "01", 1001L);
        five.setDisStartNumber(BigDecimal.valueOf(5));
        GoodsPromotionData together = promotion(3, "07", 1001L, 1002L);
        together.setDisStartNumber(BigDecimal.valueOf(4));
        GoodsPromotionData stairs = promotion(5, "23", 1001L);
        stairs.setOpenStair(true);
        GoodsPromotionStair stair = new GoodsPromotionStair();
        stair.setDisStartNumber(2);
        stairs.setStairList(Collections.singletonList(stair));
        GoodsPromotionData noStairs = promotion(6, "23", 1001L);
        noStairs.setOpenStair(true);
        OrderDisReqData req = order(new ArrayList<>(Arrays.asList(three, five, together, promotion(4, "17", 1001L),
                stairs, noStairs, promotion(7, "02", 1002L))),
                line(1, 1001, 100, 1), line(2, 1001, 100, 2), gift, line(4, 1002, 100, 1));
        req.setAddGoodsId(1001L);

        new PromotionFilterService().filterPromotion4GoodsId(req);
        assertEquals(Arrays.asList(1L, 3L, 5L), ids(req.getPromotionList()));
    }

    @Test
    public void promotionsCopiedFromTheAppModelMatchTheTimeFilter() {
        int today = Integer.parseInt(DateUtils.getWeekOfDate(new Date()));
        ProductPromotionModel weekly = new ProductPromotionModel();
        weekly.setPromotionId(1L);
        weekly.setHasExpire("1");
        weekly.setTimeRule("1");
        // today % 7 + 1 is never equal to today, so the list holds another day first and today
        // second.
        weekly.setDayOfWeekArray(Arrays.asList(today % 7 + 1, today));
        ProductPromotionModel paused = new ProductPromotionModel();
        paused.setPromotionId(2L);
        paused.setHasExpire("1");
        // The pause date is given as yyyyMMdd, and the copied promotion is still expected to count
        // as paused today.
        paused.setPauseDateList(Collections.singletonList(DateUtils.getCurrentDate("yyyyMMdd")));

        List<GoodsPromotionData> promotions = new ArrayList<>(Arrays.asList(
                CopyBeanUtils.copyPromotionModel(weekly), CopyBeanUtils.copyPromotionModel(paused)));
        // Both app models are copied into the filter's promotion type first; weekly stays and the
        // paused one goes.
        new PromotionFilterService().filterPromotionByTime(promotions, false);
        assertEquals(Collections.singletonList(1L), ids(promotions));
    }
}
