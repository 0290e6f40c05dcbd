/*
 * One order line as the discount engine sees it. Lines are found and replaced by identity, so
 * this class must not define content equality. Amounts are long fen, the quantity a double.
 */
package com.talvatia.saas.order.client.itemDis;

import com.talvatia.saas.order.client.util.MathUtil;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ItemDisDetailData {
    private long detailNo;
    /** Detail number of the line a split piece came from; 0 when not split. */
    private long originalDetailNo;
    private boolean splitGoods;
    private long goodsId;
    private String goodsName;
    /** Goods type ids of the line; may be null. */
    private List<Long> goodsTypeList;
    /** Original unit price. */
    private long goodsPrice;
    /** Current (discounted) unit price. */
    private long goodsDisPrice;
    /** Original spec add-on per unit. */
    private long originalSpecPrice;
    /** Current spec add-on per unit. */
    private long specExtraPrice;
    /** Surcharge of the whole line, original. */
    private long goodsExtraPrice;
    /** Surcharge of the whole line, current. */
    private long goodsExtraDisPrice;
    private double goodsNumber;
    private long currentGoodsPayAmt;
    private long itemActivityPrice;
    /** Current price as a percentage of the original, e.g. 86.93. */
    private double goodsCashierDiscount;
    /** Rounding adjustment of the discounted total. */
    private long splitAmtAdj;
    /** Rounding adjustment of the original total. */
    private long splitOrigAmtAdj;
    private boolean joinCollision;
    private long collisionGoodsId;
    private String collisionGoodsName;
    /** Later goods discounts skip the line. */
    private boolean notCalcGoodsDis;
    private boolean discounted;
    private boolean fixedPriceGoods;
    private boolean partDiscount;
    private boolean notJoinPromotion;
    /** Set when the line took part in an item discount activity (bargain, multi-bargain). */
    private boolean itemDisActivity;
    private boolean giftedGoods;
    /** Service or packing fee lines; they take no group-buy deduction. */
    private boolean specialChargeGoods;
    private String discountType;
    private String promotionType;
    private String promotionName;
    private String dishCashierMemo;
    private String calcModel;
    private long promotionId;
    private long goodsMemberPrice;
    private long goodsMemberPoints;
    private long singleCouponDisAmt;
    private long goodsMemberDisAmt;
    private long prePackageedAmt;
    private long relateGoodsId;
    private int queueNum;
    /** "1" = package goods. */
    private String isPackageGoods;
    /** "1" = exchange-buy (换购) goods. */
    private String isExchangeBuyGoods;
    private List<Long> disCouponList;
    private List<ItemPackageDetailData> packageDetailList;
    private List<ItemDetailSpecData> specList;
    /** Part of the line still open to group-buy vouchers. */
    private long grouponCalcAmt;
    /** Units still coverable by fixed-price vouchers. */
    private long grouponDisNum;
    /** Part of the line covered by fixed-price voucher receipts, held out of the spread. */
    private long notJoinSplitAmt;

    public boolean isPackageGoods() {
        return "1".equals(isPackageGoods);
    }

    public boolean isExchangeBuyGoods() {
        return "1".equals(isExchangeBuyGoods);
    }

    public boolean isPrePackageGoods() {
        return prePackageedAmt > 0;
    }

    public long getGoodsNumLong() {
        return (long) Math.ceil(goodsNumber);
    }

    public long getGoodsTotalDisAmtNoExtra() {
        return MathUtil.multiply(goodsNumber, goodsDisPrice + specExtraPrice, 0).longValue() + splitAmtAdj;
    }

    public long getGoodsTotalOrigAmtNoExtra() {
        return MathUtil.multiply(goodsNumber, goodsPrice + originalSpecPrice, 0).longValue() + splitOrigAmtAdj;
    }

    public long getGoodsTotalDisAmt() {
        return getGoodsTotalDisAmtNoExtra() + goodsExtraDisPrice;
    }

    public long getGoodsTotalOrigAmt() {
        return getGoodsTotalOrigAmtNoExtra() + goodsExtraPrice;
    }

    /** After goodsNumber changed: package sub-items follow it (per package pkgGoodsCopies each). */
    public void initPackageGoodsNumber() {
        if (packageDetailList == null) {
            return;
        }
        for (ItemPackageDetailData packageDetail : packageDetailList) {
            packageDetail.setPackageNumber(goodsNumber);
            packageDetail.setGoodsNumber(MathUtil.multiply(packageDetail.getPkgGoodsCopies(), goodsNumber, 3).doubleValue());
        }
    }

    /** Makes the goods part of the line total exactly total: 899 over 3 gives 299 + adjustment 2. */
    public void initGoodsDisAmtByTotal(long total) {
        goodsDisPrice = goodsNumber > 0 ? MathUtil.divideNoScale(total, goodsNumber).longValue() : total;
        splitAmtAdj = total - MathUtil.multiply(goodsNumber, goodsDisPrice, 0).longValue();
    }
}
