/*
 * Models one coupon's goods binding, which applies only inside a purchase time window. matches
 * runs the pay time and both window bounds through parseBuyTime and returns false if any of the
 * three is null or cannot be parsed. getVersionKey builds a string from couponId and the two raw
 * bound strings, so two bindings share a key exactly when those three values are equal.
 */
package com.talvatia.pay.saas.jarmodel;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CouponGoodsVersionModel implements Serializable {
    private long couponId;
    private String buyStartTime;
    private String buyEndTime;
    private String goodsId;
    // 单笔订单限用张数（可空）
    private Long oneOrderUseLimit;
    private static final String[] BUY_TIME_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd"
    };

    /**
     * A null model yields an empty key. Otherwise string concatenation renders a null bound as
     * "null", so couponId 7 with no bounds gives "7|null|null".
     */
    public static String getVersionKey(CouponGoodsVersionModel model) {
        if (model == null) {
            return "";
        }
        return model.couponId + "|" + model.buyStartTime + "|" + model.buyEndTime;
    }

    /**
     * 判断消费发生时间是否在购买区间内，规则为：startTime <= time < endTime。
     */
    public boolean matches(String payTime) {
        Date time = parseBuyTime(payTime);
        Date startTime = parseBuyTime(buyStartTime);
        Date endTime = parseBuyTime(buyEndTime);
        return time != null
                && startTime != null
                && endTime != null
                && !time.before(startTime)
                && time.before(endTime);
    }

    /**
     * Tries the patterns in order and creates a fresh non-lenient formatter for each attempt.
     */
    private static Date parseBuyTime(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : BUY_TIME_PATTERNS) {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINA);
            formatter.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = formatter.parse(text, position);
            // parse with a ParsePosition can succeed on just a prefix. The index check accepts a
            // pattern only when it consumes the whole text, so "2020-01-01 10:00" fails the
            // seconds pattern and is then matched by the minutes pattern.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
