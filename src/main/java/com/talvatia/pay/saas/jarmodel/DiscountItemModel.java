/*
 * Holds one discount, coupon, group-buy or time-card option as used at checkout: its type and
 * state codes, amounts, validity settings, selection counters and third-party coupon data. The
 * boolean helpers compare the string codes exactly, so a null or unknown code always reads as
 * false. findGoodsVersion picks the goods binding whose buy window covers a pay time.
 * updateDishFaceValue looks up the first id in unDiscountGoodsIdList in the local product table
 * and copies that product's discount price into faceValue. Identity is layered: getDisId falls
 * back to couponId, and getUuid prefers couponCode plus metuanCouponId over getDisId, so which ids
 * are set decides how an item is keyed and printed.
 */
package com.talvatia.pay.saas.jarmodel;

import android.text.TextUtils;

import com.talvatia.pay.saas.constants.DataConstants;
import com.talvatia.pay.saas.constants.ProductConst;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.ProductModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscountItemModel implements Serializable {
    /**
     * 减优
     */
    public static final String DISCOUNT_TYPE_SUBTRACT = "01";
    /**
     * 折扣
     */
    public static final String DISCOUNT_TYPE_MULTIPLY = "02";
    /**
     * 单品减优
     */
    public static final String DISCOUNT_TYPE_PART_SUBTRACT = "03";
    /**
     * 单品折扣
     */
    public static final String DISCOUNT_TYPE_PART_MULTIPLY = "04";
    /**
     * 团购
     */
    public static final String DISCOUNT_TYPE_GROUP_PAY = "05";

    /**回收商品，可以存在多个返回弹框模式**/
    public static final String DISCOUNT_TYPE_RECYCLE_DIALOG = "06";

    /**
     * 电子计时卡
     */
    public static final String DISCOUNT_TYPE_TIME_CARD = "80";

    public static final String OPEN_TYPE_DIALOG = "01";//弹窗申明

    private String detailType; //优惠模板种类 01:商品券 00:其他
    private String disMemo;

    /**
     * Defaults to "01". isUnifiedCouponRule is true only when this is "00" and the item is not a
     * goods coupon.
     */
    private String couponRuleType = "01"; // 00: 统一优惠 01: 按周期配置优惠
    /**
     * May be null. findGoodsVersion treats null the same as an empty list.
     */
    private List<CouponGoodsVersionModel> goodsVersionList;
    private String disState;    //状态 01:启用 00:禁用
    private String disType;        //类型 01:减优 02:折扣 03:单品减优 04:单品折扣 05:团购

    private long useInitAmt = 0;
    private long disAmt = 0;
    private BigDecimal disPrice;     //单品优惠(折扣金额(80)，实收金额(20))

    /**
     * The setter swaps null for an empty list and the getter recreates the list if it is null.
     * applyGoodsId adds to this field directly and getGoodsId reads its first element.
     */
    private List<Long> unDiscountGoodsIdList = new ArrayList<>(1); //适用商品(单品用)

    private String startHours;
    private String endHours;
    private String startTm;
    private String endTm;
    private String openType = "";

    private String isForever;//有效期永久 1,0
    private String effectiveTime; //生效时间
    private String isAvailableHoliday;//节假日是否可用 1,0
    private List<Integer> dayOfWeekArray;//每周哪些天可用

    private String hasExpire; //有无过期时间 1,0
    private long faceValue = 0; //票面价值
    private long actualReceipts = 0; //实收金额

    /**
     * Public and also set by the five-argument constructor. None of this class's own logic reads
     * it.
     */
    public long calcDisAmt = 0; //计算的金额(返回后台，不用于计算)

    /**
     * setSelectCount copies its value into tempCount. setTempCount changes only tempCount, so a
     * pending count set there is lost on the next setSelectCount.
     */
    private int selectCount = 0; //当前选择个数
    private int tempCount = 0;
    public int maxCount = 0;
    private String isAutoSelected = ""; //是否是默认的(用户未手动选择) 1,0
    public long maxDiscountAmt = 0; //最大优惠金额
    private String isExcessUse;//是否超过使用: Y N 为空
    private long couponId;//团购用
    private long disId;//团购用
    private String disName;//团购用
    /**
     * Used together with couponCode in getUuid.
     */
    private long metuanCouponId = 0;
    private String couponName = ""; //美团券名称
    private String couponType = ""; //美团券种类 详见团购Model描述
    /**
     * A non-empty value switches getUuid to the code-based form.
     */
    public String couponCode = ""; //美团券码
    private String thirdCouponId = "";
    private String thirdCouponName = "";
    private String newCoupon = "0";
    private String isExcludeFixGoods = ""; //1 排除商品（分组限制商品），0包含商品

    /*******************************
     * 以下是计时卡字段
     */
    public String groupId = "";//所属组合ID
    public boolean isCancel = false;//是否过期
    public int cashierDiscountType = -1; //商品计时卡收银模式(收银端)
    public boolean isTimeCard = false; //电子计时卡(收银端)

    private String limitUseCode;
    private String limitUseMsg;
    private String useThreshold;
    private Long thresholdAmount;

    /*******************************
     * 以下是称重计价转电子计时卡使用相关数据
     */
    public boolean checked = false;
    public String weight = "";
    public String weightPrice = "";
    public String srcThirdPay = "";
    private String dishGroupType = "";

    /**
     * A primitive int defaulting to 0, unlike the nullable Long of the same name on
     * CouponGoodsVersionModel.
     */
    private int oneOrderUseLimit = 0;

    public DiscountItemModel() {

    }

    /**
     * Assigns the fields directly, so tempCount is not synced. new DiscountItemModel(1, "a", "01",
     * 100, 2) has selectCount 2 but tempCount 0.
     */
    public DiscountItemModel(long disId, String disName, String disType, long calcDisAmt, int selectCount) {
        this.disId = disId;
        this.disName = disName;
        this.disType = disType;
        this.calcDisAmt = calcDisAmt;
        this.selectCount = selectCount;
    }

    public List<CouponGoodsVersionModel> getGoodsVersionList() {
        return goodsVersionList;
    }

    public void setGoodsVersionList(List<CouponGoodsVersionModel> goodsVersionList) {
        this.goodsVersionList = goodsVersionList;
    }

    /**
     * 根据消费发生时间查找落入购买区间的适用商品。
     */
    public CouponGoodsVersionModel findGoodsVersion(String time) {
        if (goodsVersionList != null) {
            for (CouponGoodsVersionModel item : goodsVersionList) {
                if (item == null || TextUtils.isEmpty(item.getGoodsId()) || TextUtils.isEmpty(item.getGoodsId().trim())) {
                    // goodsId 为空或无效时，不参与商品优惠
                    continue;
                }
                if (item.matches(time)) {
                    return item;
                }
            }
        }
        return null;
    }

    public String getDisMemo() {
        return disMemo;
    }

    public void setDisMemo(String disMemo) {
        this.disMemo = disMemo;
    }

    public void setDisId(long disId) {
        this.disId = disId;
    }

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public String getDisState() {
        return disState;
    }

    public void setDisState(String disState) {
        this.disState = disState;
    }

    public String getDisType() {
        return disType;
    }

    public void setDisType(String disType) {
        this.disType = disType;
    }

    public long getUseInitAmt() {
        return useInitAmt;
    }

    public void setUseInitAmt(long useInitAmt) {
        this.useInitAmt = useInitAmt;
    }

    public long getDisAmt() {
        return disAmt;
    }

    public void setDisAmt(long disAmt) {
        this.disAmt = disAmt;
    }

    public BigDecimal getDisPrice() {
        return disPrice;
    }

    public void setDisPrice(BigDecimal disPrice) {
        this.disPrice = disPrice;
    }

    public String getIsForever() {
        return isForever;
    }

    public void setIsForever(String isForever) {
        this.isForever = isForever;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getIsAvailableHoliday() {
        return isAvailableHoliday;
    }

    public void setIsAvailableHoliday(String isAvailableHoliday) {
        this.isAvailableHoliday = isAvailableHoliday;
    }

    /**
     * Lazily recreates the list if it is null, so callers always get a list they can add to.
     */
    public List<Long> getUnDiscountGoodsIdList() {
        if (unDiscountGoodsIdList == null) {
            unDiscountGoodsIdList = new ArrayList<>();
        }
        return unDiscountGoodsIdList;
    }

    public void setUnDiscountGoodsIdList(List<Long> unDiscountGoodsIdList) {
        this.unDiscountGoodsIdList = unDiscountGoodsIdList == null ? new ArrayList<>() : unDiscountGoodsIdList;
    }

    /**
     * Only the exact code "01" counts as enabled, so null or any other state reads as disabled.
     */
    public boolean isEnable() {
        return "01".equals(disState);
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public void setEndHours(String endHours) {
        this.endHours = endHours;
    }

    public String getStartTm() {
        return startTm;
    }

    public void setStartTm(String startTm) {
        this.startTm = startTm;
    }

    public String getEndTm() {
        return endTm;
    }

    public void setEndTm(String endTm) {
        this.endTm = endTm;
    }

    public String getHasExpire() {
        return hasExpire;
    }

    public void setHasExpire(String hasExpire) {
        this.hasExpire = hasExpire;
    }

    public List<Integer> getDayOfWeekArray() {
        return dayOfWeekArray;
    }

    public void setDayOfWeekArray(List<Integer> dayOfWeekArray) {
        this.dayOfWeekArray = dayOfWeekArray;
    }

    public long getCalcDisAmt() {
        return calcDisAmt;
    }

    public void setCalcDisAmt(long calcDisAmt) {
        this.calcDisAmt = calcDisAmt;
    }

    public long getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(long faceValue) {
        this.faceValue = faceValue;
    }

    public long getActualReceipts() {
        return actualReceipts;
    }

    public void setActualReceipts(long actualReceipts) {
        this.actualReceipts = actualReceipts;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
        this.tempCount = selectCount;
    }

    public int getTempCount() {
        return tempCount;
    }

    public void setTempCount(int tempCount) {
        this.tempCount = tempCount;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getIsAutoSelected() {
        return isAutoSelected;
    }

    public void setIsAutoSelected(String isAutoSelected) {
        this.isAutoSelected = isAutoSelected;
    }

    public String getIsExcessUse() {
        return isExcessUse;
    }

    public void setIsExcessUse(String isExcessUse) {
        this.isExcessUse = isExcessUse;
    }

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public String getThirdCouponId() {
        return thirdCouponId;
    }

    public void setThirdCouponId(String thirdCouponId) {
        this.thirdCouponId = thirdCouponId;
    }

    public String getThirdCouponName() {
        return thirdCouponName;
    }

    public void setThirdCouponName(String thirdCouponName) {
        this.thirdCouponName = thirdCouponName;
    }

    public String getNewCoupon() {
        return newCoupon;
    }

    public void setNewCoupon(String newCoupon) {
        this.newCoupon = newCoupon;
    }

    public String getIsExcludeFixGoods() {
        return isExcludeFixGoods;
    }

    public void setIsExcludeFixGoods(String isExcludeFixGoods) {
        this.isExcludeFixGoods = isExcludeFixGoods;
    }

    /**
     * Whether the result is true depends entirely on the contents of
     * DataConstants.GroupDisType.GROUP_GOODS_LIST. A null isExcludeFixGoods is tested like any
     * other value.
     */
    public boolean isGroupGoodsList() {
        return DataConstants.GroupDisType.GROUP_GOODS_LIST.contains(
                isExcludeFixGoods);
    }


    public String getCouponRuleType() {
        return couponRuleType;
    }

    public void setCouponRuleType(String couponRuleType) {
        this.couponRuleType = couponRuleType;
    }

    /**
     * Goods coupons are never unified. With detailType "01", this returns false even when
     * couponRuleType is "00".
     */
    public boolean isUnifiedCouponRule() {
        return !isGoodsCoupon() && "00".equals(couponRuleType);
    }

    public void setDishGroupType(String dishGroupType) {
        this.dishGroupType = dishGroupType;
    }

    public int getOneOrderUseLimit() {
        return oneOrderUseLimit;
    }

    public void setOneOrderUseLimit(int oneOrderUseLimit) {
        this.oneOrderUseLimit = oneOrderUseLimit;
    }

    public String getLimitUseCode() {
        return limitUseCode;
    }

    public void setLimitUseCode(String limitUseCode) {
        this.limitUseCode = limitUseCode;
    }

    public String getLimitUseMsg() {
        return limitUseMsg;
    }

    public void setLimitUseMsg(String limitUseMsg) {
        this.limitUseMsg = limitUseMsg;
    }

    public String getUseThreshold() {
        return useThreshold;
    }

    public void setUseThreshold(String useThreshold) {
        this.useThreshold = useThreshold;
    }

    public Long getThresholdAmount() {
        return thresholdAmount;
    }

    public void setThresholdAmount(Long thresholdAmount) {
        this.thresholdAmount = thresholdAmount;
    }

    //是否是单品（折扣/减优）
    public boolean isUnDisKey() {
        return DISCOUNT_TYPE_PART_SUBTRACT.equals(disType) || DISCOUNT_TYPE_PART_MULTIPLY.equals(disType);
    }

    @Override
    public String toString() {
        // Prints getUuid rather than a raw id, so a code-based coupon shows as
        // couponCode_metuanCouponId.
        return "DiscountItemModel{" +
                "uuId=" + getUuid() +
                ", disName='" + disName + '\'' +
                ", disState='" + disState + '\'' +
                ", disType='" + disType + '\'' +
                ", useInitAmt=" + useInitAmt +
                ", disAmt=" + disAmt +
                ", disPrice=" + disPrice +
                ", unDiscountGoodsIdList=" + unDiscountGoodsIdList +
                ", startHours='" + startHours + '\'' +
                ", endHours='" + endHours + '\'' +
                ", startTm='" + startTm + '\'' +
                ", endTm='" + endTm + '\'' +
                ", dayOfWeekArray=" + dayOfWeekArray +
                ", hasExpire='" + hasExpire + '\'' +
                ", openType='" + openType + '\'' +
                ", faceValue=" + faceValue +
                ", actualReceipts=" + actualReceipts +
                ", calcDisAmt=" + calcDisAmt +
                ", selectCount=" + selectCount +
                ", tempCount=" + tempCount +
                ", maxCount=" + maxCount +
                ", couponCode='" + couponCode + '\'' +
                ", isCancel=" + isCancel +
                '}';
    }

    /**
     * Only the exact string "1" is true, and null gives false. isAutoSelect and isNewCoupon follow
     * the same rule.
     */
    public boolean isHasExpire() {
        return "1".equals(hasExpire);
    }

    public boolean isAutoSelect() {
        return "1".equals(isAutoSelected);
    }

    /**
     * Covers both the order-wide discount ("02") and the single-item discount ("04"), but not the
     * subtract types.
     */
    public boolean isDiscount() {
        return DISCOUNT_TYPE_MULTIPLY.equals(disType) || DISCOUNT_TYPE_PART_MULTIPLY.equals(disType);
    }

    public boolean isNewCoupon() {
        return "1".equals(newCoupon);
    }

    /**
     * Goods coupons are what findGoodsVersion, getDishGroupType and updateDishFaceValue branch on.
     */
    public boolean isGoodsCoupon() {
        return "01".equals(detailType);
    }

    /**
     * Looks up couponType in ProductConst.GroupPayChannel.COUPON_TYPE_MAP. A missing key or an
     * empty mapped value both yield "0".
     */
    public String getGroupPayChannel() {
        // 获取映射的结果
        String result = ProductConst.GroupPayChannel.COUPON_TYPE_MAP.get(couponType);

        // 如果找不到对应的键，或者值为空，提供默认值
        return (result == null || result.isEmpty()) ? "0" : result;
    }

    public long getMetuanCouponId() {
        return metuanCouponId;
    }

    public void setMetuanCouponId(long metuanCouponId) {
        this.metuanCouponId = metuanCouponId;
    }

    /**
     * Returns 0 when the list is null or empty, so callers get 0 rather than an exception. Only
     * the first id is returned even if several were added.
     */
    public long getGoodsId() {
        if (unDiscountGoodsIdList != null && !unDiscountGoodsIdList.isEmpty()) {
            return unDiscountGoodsIdList.get(0);
        }
        return 0;
    }

    /**
     * Ignores zero and negative ids. Duplicates are not filtered, and appending leaves getGoodsId
     * unchanged unless the list was empty.
     */
    public void applyGoodsId(long goodsId) {
        if (goodsId <= 0) {
            return;
        }
        unDiscountGoodsIdList.add(goodsId);
    }

    /**
     * An explicitly set dishGroupType always wins. Otherwise a new coupon ("1") yields "2" if it
     * is a goods coupon and "1" if not, and anything else yields "0". For example, newCoupon "1"
     * with detailType "01" and no explicit value gives "2".
     */
    public String getDishGroupType() {
        if (!TextUtils.isEmpty(dishGroupType)) {
            return dishGroupType;
        }
        if (isNewCoupon()) {   //新券
            if (isGoodsCoupon()) {
                return "2"; //商品券
            } else {
                return "1";
            }
        }
        return "0";
    }
    /**
     * Returns couponId as stored, without getDisId's fallback.
     */
    public long getCouponDiscountId() {
        return couponId;
    }
    /**
     * A disId of 0 or less falls back to couponId. disId 0 with couponId 42 gives 42, while disId
     * 5 gives 5 whatever couponId is.
     */
    public long getDisId() {
        return disId > 0 ? disId : couponId;
    }

    /**
     * couponCode "ABC" with metuanCouponId 0 gives "ABC_0". With an empty or null code, the result
     * is getDisId as a decimal string.
     */
    public String getUuid()
    {
        if(!TextUtils.isEmpty(couponCode))
        {
            return couponCode + "_" + metuanCouponId;
        }
        return getDisId()+"";
    }

    /**
     * Does nothing for items that are not goods coupons. When the list is empty, the lookup uses
     * goods id 0.
     */
    public void updateDishFaceValue() {
        if (!isGoodsCoupon()) {
            return;
        }
        ProductModel productModel = SqliteProductManager.getInstance().findProductSimple(getGoodsId());
        // If the product is not found, faceValue keeps its previous value.
        if (productModel == null) {
            return;
        }
        faceValue = productModel.getDiscountPrice();
    }

}
