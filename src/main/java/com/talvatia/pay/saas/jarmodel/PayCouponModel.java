/*
 * Holds one coupon or deal offered at payment, with its amounts, counts, third-party identifiers
 * and an optional goods version, and derives a few values from these fields. The purchase time is
 * kept in two places: in its own field and inside the JSON text of disMemo. getDisMemo merges
 * buyTime into that JSON when it is read, while getBuyTime falls back to reading it back out. When
 * a goods version is set, it overrides the goods id and the per-order use limit the caller would
 * otherwise use. parseData should run after the fields are filled, because it defaults
 * dishGroupType and recomputes count for time cards.
 */
package com.talvatia.pay.saas.jarmodel;

import android.text.TextUtils;

import com.talvatia.pay.saas.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCouponModel extends BaseModel {


    private boolean isVoucher  ;
    private long minConsume = 0      ; //最低消费多少免单
    private long dealPrice = 0       ; //原总价
    private String couponOperType    ;
    private long dealValue   = 0     ; //抵扣金额
    private String dealTitle        ;//活动名称
    private long dealId      = 0     ; //活动id
    /**
     * Recomputed by parseData for time cards and never left negative there.
     */
    private int count       = 0      ; //可用数量
    private String couponCode       ;
    private long couponBuyPrice  = 0  ;//使用券买入的价格
    private String couponEndTime      ;
    private String dealBeginTime     ;
    private String platformTitle     ; // 所属平台
    private String couponType        ; // 1：金额，2：次数,3 计时卡
    private String thirdProductId = ""    ; // 第三方主商品ID，仅用于餐加
    private String thirdCouponType   ; // 第三方主商品类型，仅用于餐加(产品类型,1:参团餐 2:免费赠送)
    private String dishGroupType = ""     ; // 1：普通，2：退菜
    private long goodsId     = 0     ; //goodsId
    private String thirdUserId = ""       ; //美团用户id
    private String thirdOpenId = ""       ; //美团平台的用户id
    private String thirdOrderId = ""      ; //第三方订单ID，仅用于美团、餐加核销
    /**
     * Together with timesUsed, gives the remaining count of a time card in parseData.
     */
    private int timesCount      ; //总次数
    private int timesUsed       ; //已使用次数
    /**
     * Either set directly or recovered from the buyTm key of disMemo by getBuyTime.
     */
    private String buyTime    ;
    private String disMemo    ;

    /**
     * Null means no version; the version helpers then give neutral results (id 0, or the caller's
     * fallback limit).
     */
    private CouponGoodsVersionModel goodsVersion;

    /**
     * Returns disMemo with buyTime written into it under the key buyTm; the field itself is never
     * changed, so each call rebuilds the text. Example: buyTime "T" and disMemo {"a":1} give
     * {"a":1,"buyTm":"T"}, and an empty disMemo gives {"buyTm":"T"}.
     */
    public String getDisMemo() {
        // There is no purchase time to add, so the stored memo is returned as is, null included.
        if (TextUtils.isEmpty(buyTime)) {
            return disMemo;
        }

        try {
            JSONObject obj;
            if (TextUtils.isEmpty(disMemo)) {
                obj = new JSONObject();
            } else {
                obj = new JSONObject(disMemo);
            }

            // An equal value means the memo already carries this time and is returned unchanged; a
            // different buyTm value is replaced by put.
            if (buyTime.equals(obj.optString("buyTm"))) {
                //已存在buyTm
                return disMemo;
            } else {
                //不存在buyTm，写入购买时间
                obj.put("buyTm", buyTime);
                return obj.toString();
            }
        } catch (JSONException e) {
            // A memo that is not a JSON object cannot take the key, so the raw text is returned
            // without the purchase time.
            return disMemo;
        }
    }

    public void setDisMemo(String disMemo) {
        this.disMemo = disMemo;
    }

    /**
     * Prefers the field. When the field is empty, reads buyTm from disMemo, which can yield an
     * empty string (key absent) or null (no memo, or memo not valid JSON).
     */
    public String getBuyTime() {
        return TextUtils.isEmpty(buyTime) ? getBuyTimeFromMemo(disMemo) : buyTime;
    }

    /**
     * Static so that a memo string can be read without a model. optString gives an empty string
     * when buyTm is missing, while an empty or unparsable memo gives null.
     */
    public static String getBuyTimeFromMemo(String memo) {
        if (!TextUtils.isEmpty(memo)) {
            try {
                JSONObject obj = new JSONObject(memo);
                return obj.optString("buyTm");
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public CouponGoodsVersionModel getGoodsVersion() {
        return goodsVersion;
    }

    public void setGoodsVersion(CouponGoodsVersionModel goodsVersion) {
        this.goodsVersion = goodsVersion;
    }

    public boolean hasVersionGoods() {
        return goodsVersion != null;
    }

    /**
     * Passes the possibly null version to CouponGoodsVersionModel.getVersionKey, so the null case
     * is handled there.
     */
    public String getGoodsVersionKey() {
        return CouponGoodsVersionModel.getVersionKey(goodsVersion);
    }

    /**
     * Parses the version's goods id text. No version, empty text, non-numeric text and negative
     * numbers all give 0. Example: " 42 " gives 42, "-5" gives 0 and "abc" gives 0.
     */
    public long getVersionGoodsId() {
        final String goodsId = goodsVersion == null ? null : goodsVersion.getGoodsId();
        if (TextUtils.isEmpty(goodsId)) {
            return 0L;
        }
        try {
            // trim accepts surrounding spaces, and max turns negative ids into 0.
            return Math.max(0L, Long.parseLong(goodsId.trim()));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * @param fallbackOneOrderUseLimit 券或活动上的默认单次使用限制
     * @return 大于 0 表示单单使用上限；-1 表示不限制
     */
    public long getEffectiveOneOrderUseLimit(int fallbackOneOrderUseLimit) {
        // A non-null limit on the version wins over the fallback even when it is 0 or negative;
        // such values then map to -1. Example: version limit 3 gives 3, version limit 0 with
        // fallback 5 gives -1, and no version with fallback 2 gives 2.
        final Long versionLimit = goodsVersion == null ? null : goodsVersion.getOneOrderUseLimit();
        final long limit = versionLimit == null ? fallbackOneOrderUseLimit : versionLimit.longValue();
        return limit <= 0L ? -1L : limit;
    }

    /**
     * @return 可用数量
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count 可用数量
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }
    /**
     * @return 使用券买入的价格
     */
    public long getCouponBuyPrice() {
        return couponBuyPrice;
    }
    /**
     * @param couponBuyPrice 使用券买入的价格
     */
    public void setCouponBuyPrice(long couponBuyPrice) {
        this.couponBuyPrice = couponBuyPrice;
    }
    /**
     * @return 活动id
     */
    public long getDealId() {
        return dealId;
    }

    /**
     * @param dealId 活动id
     */
    public void setDealId(long dealId) {
        this.dealId = dealId;
    }

    public String getDealTitle() {
        return dealTitle;
    }

    public void setDealTitle(String dealTitle) {
        this.dealTitle = dealTitle;
    }

    /**
     * @return 抵扣金额
     */
    public long getDealValue() {
        return dealValue;
    }

    /**
     * @param dealValue 抵扣金额
     */
    public void setDealValue(long dealValue) {
        this.dealValue = dealValue;
    }

    public long getMinConsume() {
        return minConsume;
    }

    /**
     * @param minConsume 最低消费多少免单
     */
    public void setMinConsume(long minConsume) {
        this.minConsume = minConsume;
    }

    public boolean isVoucher() {
        return isVoucher;
    }

    public void setVoucher(boolean isVoucher) {
        this.isVoucher = isVoucher;
    }


    /**
     * @return 到期时间
     */
    public String getCouponEndTime() {
        return couponEndTime;
    }

    /**
     * @param couponEndTime 到期时间
     */
    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public String getDealBeginTime() {
        return dealBeginTime;
    }

    public void setDealBeginTime(String dealBeginTime) {
        this.dealBeginTime = dealBeginTime;
    }

    /**
     * @return 原总价
     */
    public long getDealPrice() {
        return dealPrice;
    }

    /**
     * @param dealPrice 原总价
     */
    public void setDealPrice(long dealPrice) {
        this.dealPrice = dealPrice;
    }

    public int getTimesCount() {
        return timesCount;
    }

    public void setTimesCount(int timesCount) {
        this.timesCount = timesCount;
    }

    public int getTimesUsed() {
        return timesUsed;
    }

    public void setTimesUsed(int timesUsed) {
        this.timesUsed = timesUsed;
    }

    /**
     * @return 1：金额，2：次数,3计时卡
     */
    public String getCouponType() {
        return couponType;
    }

    /**
     * @param couponType 1：金额，2：次数,3计时卡
     */
    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    /**
     * @return goodsId
     */
    public long getGoodsId() {
        return goodsId;
    }

    /**
     * @param goodsId goodsId
     */
    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * @return 所属平台
     */
    public String getPlatformTitle() {
        return platformTitle;
    }

    /**
     * @param platformTitle 所属平台
     */
    public void setPlatformTitle(String platformTitle) {
        this.platformTitle = platformTitle;
    }

    public String getCouponOperType() {
        return couponOperType;
    }

    public void setCouponOperType(String couponOperType) {
        this.couponOperType = couponOperType;
    }

    /**
     * 第三方主商品ID，仅用于餐加
     */
    public String getThirdProductId() {
        return thirdProductId;
    }

    /**
     * 第三方主商品ID，仅用于餐加
     */
    public void setThirdProductId(String thirdProductId) {
        this.thirdProductId = thirdProductId;
    }

    /**
     * 第三方主商品类型，仅用于餐加
     */
    public String getThirdCouponType() {
        return thirdCouponType;
    }

    /**
     * 第三方主商品类型，仅用于餐加
     */
    public void setThirdCouponType(String thirdCouponType) {
        this.thirdCouponType = thirdCouponType;
    }

    /**
     * 1：普通，2：退菜
     */
    public String getDishGroupType() {
        return dishGroupType;
    }

    /**
     * 1：普通，2：退菜
     */
    public void setDishGroupType(String dishGroupType) {
        this.dishGroupType = dishGroupType;
    }

    public String getThirdOpenId() {
        return thirdOpenId;
    }

    public void setThirdOpenId(String thirdOpenId) {
        this.thirdOpenId = thirdOpenId;
    }

    public String getThirdOrderId() {
        return thirdOrderId;
    }

    public void setThirdOrderId(String thirdOrderId) {
        this.thirdOrderId = thirdOrderId;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    /**
     * 是否为计时卡
     */
    public boolean isTimeCard() {
        // Only the exact string "3" counts; null or any other value is not a time card.
        return "3".equals(couponType);
    }

    /**
     * Normalises fields after they are filled. A blank dishGroupType becomes "1", and a time
     * card's count becomes its remaining uses.
     */
    public void parseData() {
        if (TextUtils.isEmpty(dishGroupType)) {
            dishGroupType = "1";
        }

        if (isTimeCard()) {
            // Overwrites any count set earlier. Example: timesCount 10 and timesUsed 4 give 6.
            count = timesCount - timesUsed;
        }

        // Clamps a negative count from any source. For example, timesUsed 12 against timesCount 10
        // gives -2, which is stored as 0.
        if (count < 0) {
            count = 0;
        }
    }
}
