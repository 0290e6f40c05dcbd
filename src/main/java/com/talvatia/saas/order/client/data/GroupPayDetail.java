/*
 * Holds one group-buy or cashier-coupon payment option: face value, amount received, discount
 * counts and amounts, coupon and goods ids, the channel and type, the limit code and message from
 * the coupon query, and the selected and available flags. Every field is set and read through
 * plain accessors with no checks or conversions. compareTo orders options by face value, largest
 * first, so a sorted list puts the highest-value option at the head.
 */
package com.talvatia.saas.order.client.data;

/**
 * 团购支付信息
 */
public class GroupPayDetail implements Comparable<GroupPayDetail> {

    /**
     * 面值
     */
    private long faceValue;
    /**
     * 实收
     */
    private long actualReceipts;

    /**
     * 收银券优惠次数
     */
    private long cashierDiscountNum;
    /**
     * 收银券优惠金额
     */
    private long cashierDiscountAmt;
    /**
     * 收银券抵扣券id
     */
    private String cashierCouponId;
    /**
     * 收银券名称
     */
    private String cashierDiscountName;
    /**
     * 收银券可抵扣最大金额
     */
    private long availableDisCount;
    /**
     * 查询优惠券返回的错误码
     */
    private String limitUseCode;
    /**
     * 查询优惠券返回的错误码信息
     */
    private String limitUseMsg;
    /**
     * 弹框选中状态
     */
    private boolean selected;

    /**
     * 是否可用 true 可用  false 不可用
     */
    private boolean available;

    /**
     * 抵扣券id
     */
    private long disId;

    /**
     * 收银宝券id
     */
    private long couponDiscountId;

    /**
     * 美团团购券id
     */
    private long metuanCouponId;

    /**
     * 商品id
     */
    private long goodsId;
    /**
     * 优惠券的商品类型
     */
    private String dishGroupType;
    /**
     * 团购优惠金额
     */
    private long availableMaxDisAmt;
    /**
     * 团购抵扣券使用张数
     */
    private long limitNum;

    /**
     * 团购类型
     */
    private String groupPayType;
    /**
     * 团购支付渠道
     */
    private String groupPayChannel;

    /**
     * 核销券码
     */
    private long couponNo;

    /**
     * Null until set, like every String field here.
     */
    public String getCashierDiscountName() {
        return cashierDiscountName;
    }

    public void setCashierDiscountName(String cashierDiscountName) {
        this.cashierDiscountName = cashierDiscountName;
    }

    /**
     * Numeric fields are longs with no unit conversion; an unset one reads as 0, which cannot be
     * told apart from a real zero.
     */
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

    public long getCashierDiscountNum() {
        return cashierDiscountNum;
    }

    public void setCashierDiscountNum(long cashierDiscountNum) {
        this.cashierDiscountNum = cashierDiscountNum;
    }

    public long getCashierDiscountAmt() {
        return cashierDiscountAmt;
    }

    public void setCashierDiscountAmt(long cashierDiscountAmt) {
        this.cashierDiscountAmt = cashierDiscountAmt;
    }

    public String getCashierCouponId() {
        return cashierCouponId;
    }

    public void setCashierCouponId(String cashierCouponId) {
        this.cashierCouponId = cashierCouponId;
    }

    public long getAvailableDisCount() {
        return availableDisCount;
    }

    public void setAvailableDisCount(long availableDisCount) {
        this.availableDisCount = availableDisCount;
    }

    /**
     * 0 until set, so callers cannot use 0 to tell an unset id from a real one.
     */
    public long getDisId() {
        return disId;
    }

    public void setDisId(long disId) {
        this.disId = disId;
    }

    /**
     * The flag holding whether this option is selected in the dialog; it starts false.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Starts false, so an option counts as unavailable until a caller sets it.
     */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Orders by face value in descending order. For example, comparing 300 to 500 returns 1, so
     * 300 sorts after 500. Equal face values return 0, and Collections.sort, being stable, keeps
     * such options in their input order. Only faceValue is compared, so two different coupons can
     * compare as equal. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(GroupPayDetail o) {
        if (this.getFaceValue() < o.getFaceValue()) {
            return 1;
        } else if (this.getFaceValue() > o.getFaceValue()) {
            return -1;
        } else {
            return 0;
        }
    }

    public String getGroupPayChannel() {
        return this.groupPayChannel;
    }

    public void setGroupPayChannel(String groupPayChannel) {
        this.groupPayChannel = groupPayChannel;
    }

    /**
     * The name metuanCouponId is kept as stored; like the other ids it is a long that reads 0
     * until set.
     */
    public long getMetuanCouponId() {
        return metuanCouponId;
    }

    public void setMetuanCouponId(long metuanCouponId) {
        this.metuanCouponId = metuanCouponId;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getDishGroupType() {
        return dishGroupType;
    }

    public void setDishGroupType(String dishGroupType) {
        this.dishGroupType = dishGroupType;
    }

    public long getCouponDiscountId() {
        return couponDiscountId;
    }

    public void setCouponDiscountId(long couponDiscountId) {
        this.couponDiscountId = couponDiscountId;
    }

    public long getAvailableMaxDisAmt() {
        return availableMaxDisAmt;
    }

    public void setAvailableMaxDisAmt(long availableMaxDisAmt) {
        this.availableMaxDisAmt = availableMaxDisAmt;
    }

    public String getGroupPayType() {
        return groupPayType;
    }

    public void setGroupPayType(String groupPayType) {
        this.groupPayType = groupPayType;
    }

    public long getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(long limitNum) {
        this.limitNum = limitNum;
    }

    /**
     * The redemption coupon number, stored as a long and therefore 0 until set.
     */
    public long getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(long couponNo) {
        this.couponNo = couponNo;
    }

    /**
     * The limit code and message are stored separately and never cross-checked, so one can be set
     * without the other.
     */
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
}
