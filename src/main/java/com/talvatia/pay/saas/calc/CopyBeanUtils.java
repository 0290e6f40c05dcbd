/*
 * Turns the app's promotion models into the order client's data, in the formats its filters
 * match: day lists as "[1,3,5]" without spaces, pause dates as yyyy-MM-dd, stairs ascending.
 */
package com.talvatia.pay.saas.calc;

import com.talvatia.pay.saas.jarmodel.ProductPromotionModel;
import com.talvatia.saas.order.client.data.GoodsPromotionData;
import com.talvatia.saas.order.client.data.GoodsPromotionStair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CopyBeanUtils {

    private CopyBeanUtils() {
    }

    /**
     * Copies field by field into a new GoodsPromotionData, so model must not be null. Pause dates,
     * day strings and stairs are rebuilt here; every other field goes across as its getter returns
     * it.
     */
    public static GoodsPromotionData copyPromotionModel(ProductPromotionModel model) {
        GoodsPromotionData data = new GoodsPromotionData();
        data.setPromotionId(model.getPromotionId());
        data.setPromotionType(model.getPromotionType());
        data.setPromotionMemo(model.getPromotionMemo());
        data.setPriority(model.getPriority());
        data.setPromotionGroup(model.getPromotionGroup());
        data.setGoodsId(model.getGoodsId());
        data.setIsAllGoods(model.getIsAllGoods());
        data.setGoodsIdList(model.getGoodsIdList());
        data.setHasExpire(model.getHasExpire());
        data.setIsAvailableHoliday(model.getIsAvailableHoliday());
        data.setPauseDateList(normalizeDates(model.getPauseDateList()));
        data.setTimeRule(model.getTimeRule());
        // Day of week is set in both forms: the raw array and, on the next line, the bracket text.
        data.setDayOfWeekArray(model.getDayOfWeekArray());
        data.setDayOfWeek(bracketList(model.getDayOfWeekArray()));
        data.setDayOfMonth(bracketList(model.getDayOfMonthArray()));
        data.setEffectiveTime(model.getEffectiveTime());
        data.setStartHours(model.getStartHours());
        data.setEndHours(model.getEndHours());
        data.setIsForever(model.getIsForever());
        data.setStartTm(model.getStartTm());
        data.setEndTm(model.getEndTm());
        data.setLimitLevelList(model.getLimitLevelList());
        data.setFavGiftWay(model.getFavGiftWay());
        // A missing start number becomes zero, so the client always receives a number.
        data.setDisStartNumber(model.getDisStartNumber() == null ? BigDecimal.ZERO : model.getDisStartNumber());
        data.setOpenStair(model.isOpenStair());
        // With no stair list, stairList on data is simply left unset.
        if (model.getStairList() != null) {
            // Sorting happens on a new ArrayList, so the model's own stair list keeps its order.
            List<GoodsPromotionStair> stairs = new ArrayList<>(model.getStairList());
            Collections.sort(stairs, new Comparator<GoodsPromotionStair>() {
                @Override
                public int compare(GoodsPromotionStair a, GoodsPromotionStair b) {
                    // Sorts ascending by start number: starts 5, 2, 10 come out as 2, 5, 10.
                    // Collections.sort is stable, so stairs with equal starts keep their relative
                    // order.
                    return Double.compare(a.getDisStartNumber(), b.getDisStartNumber());
                }
            });
            data.setStairList(stairs);
        }
        return data;
    }

    /** [1, 3, 5] gives "[1,3,5]"; null gives null. */
    private static String bracketList(List<Integer> values) {
        if (values == null) {
            return null;
        }
        StringBuilder text = new StringBuilder("[");
        for (Integer value : values) {
            // A comma goes before every value except the first, which is detected by the builder
            // holding only "[". An empty list gives "[]", and a null element prints as null.
            text.append(text.length() > 1 ? "," : "").append(value);
        }
        return text.append(']').toString();
    }

    /** "20240515" or "2024-05-15 00:00:00" gives "2024-05-15"; other text is kept. */
    private static List<String> normalizeDates(List<String> dates) {
        if (dates == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (String date : dates) {
            // Strips every non-digit character, and a null entry becomes empty digits, so it is
            // added back as null. Only the first eight digits are used, so any time digits after
            // them are dropped. Text with fewer than eight digits is kept unchanged.
            String digits = date == null ? "" : date.replaceAll("\\D", "");
            result.add(digits.length() < 8 ? date
                    : digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8));
        }
        return result;
    }
}
