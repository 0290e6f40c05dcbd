/*
 * Checks the badge index's static rules on promotion rules built by the `rule` helper. Time
 * windows are given either as start and end hours in "HHmm" form or as an "HH:mm-HH:mm"
 * effective-time range. The index is asked which rules are live now and when it must rebuild next.
 * Titles are then checked for order and for which products they reach through related and parent
 * links.
 */
package com.talvatia.pay.saas.calc;

import static org.junit.Assert.assertEquals;

import com.talvatia.saas.order.client.data.GoodsPromotionData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The badge index's rules: time windows, the next rebuild time, order and reach of titles. */
public class PromotionBadgeRulesTest {

    @Test
    public void aRuleOutsideItsHoursIsDroppedAndOneInsideIsKept() {
        Calendar now = Calendar.getInstance();
        // Minute of the day from the real clock; the kept rule opens an hour before it and closes
        // an hour after, and the dropped one opens an hour later.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        GoodsPromotionData inside = rule(1L, "01", "in", 1, 12L);
        inside.setStartHours(hhmm(minute - 60));
        inside.setEndHours(hhmm(minute + 60));
        GoodsPromotionData outside = rule(2L, "01", "out", 1, 12L);
        outside.setEffectiveTime(hhmmColon(minute + 60) + "-" + hhmmColon(minute + 120));

        List<GoodsPromotionData> live = PromotionBadgeIndex.filterByTime(Arrays.asList(inside, outside), false);
        assertEquals(Collections.singletonList(inside), live);
    }

    @Test
    public void theNextRebuildIsTheNearestWindowEdgeOrMidnight() {
        // Half past ten on the fixed day that `at` counts from.
        long now = at(10, 30);
        GoodsPromotionData ranges = rule(1L, "01", "a", 1, 12L);
        ranges.setEffectiveTime("09:00-11:00");
        // The 09:00-11:00 range is open at 10:30, so the rebuild comes one minute past its end:
        // 11:01, not 11:00.
        assertEquals(at(11, 1), PromotionBadgeIndex.nextRefreshTime(Collections.singletonList(ranges), now));

        GoodsPromotionData hours = rule(2L, "01", "b", 1, 12L);
        hours.setStartHours("1045");
        hours.setEndHours("1200");
        // The start edge at 10:45 is nearer than 11:01 and is expected exactly, without the extra
        // minute.
        assertEquals(at(10, 45), PromotionBadgeIndex.nextRefreshTime(Arrays.asList(ranges, hours), now));

        GoodsPromotionData allDay = rule(3L, "01", "c", 1, 12L);
        // A rule without any window still rebuilds at the next midnight, which at(24, 0) gives.
        assertEquals(at(24, 0), PromotionBadgeIndex.nextRefreshTime(Collections.singletonList(allDay), now));

        GoodsPromotionData forever = rule(4L, "01", "d", 1, 12L);
        forever.setHasExpire("0");
        forever.setEffectiveTime("09:00-11:00");
        // hasExpire "0" makes the rule never expire, so no rebuild is due despite its range.
        assertEquals(Long.MAX_VALUE, PromotionBadgeIndex.nextRefreshTime(Collections.singletonList(forever), now));
    }

    @Test
    public void titlesFollowPriorityAndReachRelatedAndParentProducts() {
        // Types "17" and null get no title in the expected output; A (priority 1) comes before B
        // (priority 2) although B is listed first.
        List<GoodsPromotionData> rules = PromotionBadgeIndex.selectPromotions(
                Arrays.asList(rule(7L, "01", "B", 2, 11L), rule(5L, "03", "A", 1, 12L),
                        rule(6L, "17", "order", 0, 12L), rule(8L, null, "none", 0, 12L)),
                Collections.emptyList(), Collections.emptyMap(), false, 0);
        // 12 is related to 11; 13 has parent 12.
        Map<Long, String> badges = PromotionBadgeIndex.buildBadges(rules, Arrays.asList(
                new PromotionBadgeIndex.ProductRef(11, 0, 0),
                new PromotionBadgeIndex.ProductRef(12, 11, 0),
                new PromotionBadgeIndex.ProductRef(13, 0, 12)));
        assertEquals("A / B", badges.get(12L));
        assertEquals("B", badges.get(11L));
        // Product 13 sees nothing from its parent 12.
        assertEquals(null, badges.get(13L));

        GoodsPromotionData child = rule(9L, "01", "C", 3, 13L);
        badges = PromotionBadgeIndex.buildBadges(Collections.singletonList(child), Arrays.asList(
                new PromotionBadgeIndex.ProductRef(12, 0, 0), new PromotionBadgeIndex.ProductRef(13, 0, 12)));
        // The rule for child 13 reaches its parent 12.
        assertEquals("C", badges.get(12L));
    }

    private static GoodsPromotionData rule(Long id, String type, String memo, Integer priority, Long goodsId) {
        GoodsPromotionData rule = new GoodsPromotionData();
        rule.setPromotionId(id);
        rule.setPromotionType(type);
        rule.setPromotionMemo(memo);
        rule.setPriority(priority);
        rule.setIsAllGoods("0");
        // A mutable list of exactly one goods id; isAllGoods "0" limits the rule to that list.
        rule.setGoodsIdList(new ArrayList<>(Collections.singletonList(goodsId)));
        rule.setHasExpire("1");
        return rule;
    }

    private static long at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance keeps the current milliseconds, which set() leaves alone, so they
        // are zeroed next; adding minutes rolls past midnight, so at(24, 0) is the next day's
        // start.
        calendar.set(2026, Calendar.MARCH, 2, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, hour * 60 + minute);
        return calendar.getTimeInMillis();
    }

    private static String hhmm(int minuteOfDay) {
        return hhmmColon(minuteOfDay).replace(":", "");
    }

    private static String hhmmColon(int minuteOfDay) {
        // floorMod wraps any minute into the day: -30 becomes 1410, or "23:30", and 1470 becomes
        // "00:30".
        int m = Math.floorMod(minuteOfDay, 24 * 60);
        return String.format("%02d:%02d", m / 60, m % 60);
    }
}
