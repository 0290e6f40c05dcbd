/*
 * Splits one discounted order detail into a part holding a fixed quantity and a remainder holding
 * the rest. The original object is kept as the remainder, and the fixed part is a field-by-field
 * copy with a new detail number. Rounding differences in the split totals are stored as split
 * adjustments and then rebalanced between the two parts. After construction, callers read both
 * parts, or call replaceDetailData to swap the original for them in ItemDisData or
 * OrderDisCalcRspData.
 */
package com.talvatia.saas.order.client.itemDis;

import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.util.CollectionUtil;
import com.talvatia.saas.order.client.util.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Description: 优惠明细分割工厂
 **/
public class ItemDetailSplitFactory {

    /**
     * 原始数据
     */
    private ItemDisDetailData originalData;

    /**
     * 分割数量
     */
    private double fixedNum;

    /**
     * 分割完数据
     */
    private ItemDisDetailData fixedNumData;

    /**
     * 剩余数据
     */
    private ItemDisDetailData remainData;

    public ItemDetailSplitFactory(ItemDisDetailData originalData, double fixedNum) {
        this.originalData = originalData;
        this.fixedNum = fixedNum;
        // An exact double comparison: when the whole quantity is requested, nothing is split, the
        // original becomes the fixed part, and remainData stays null.
        if (fixedNum == originalData.getGoodsNumber()) {
            this.fixedNumData = originalData;
            return;
        }
        cloneData();
    }

    /**
     * Order matters here. Totals are captured before any quantity changes, the fixed copy is built
     * from the still-unchanged original, and only then is the original reduced.
     */
    private void cloneData() {
        long originalTotalDisAmt = originalData.getGoodsTotalDisAmt();
        long originalTotalOrigAmt = originalData.getGoodsTotalOrigAmt();
        // Clears any adjustment from an earlier split of this detail before the new split is
        // computed.
        originalData.setSplitAmtAdj(0L);
        originalData.setSplitOrigAmtAdj(0L);
        // 构建数量分割数据
        buildFixedData();
        long fixedTotalDisAmt = fixedNumData.getGoodsTotalDisAmt();
        // 修改原始数量
        originalData.setGoodsNumber(MathUtil.minus(originalData.getGoodsNumber(), this.fixedNum, 3).doubleValue());
        originalData.initPackageGoodsNumber();
        // 计算优惠金额误差
        originalData.setSplitAmtAdj(originalTotalDisAmt - fixedTotalDisAmt - originalData.getGoodsTotalDisAmt());
        originalData.setSplitOrigAmtAdj(originalTotalOrigAmt - fixedNumData.getGoodsTotalOrigAmt() - originalData.getGoodsTotalOrigAmt());
        this.remainData = originalData;
        // 平衡优惠不合规误差
        balanceSplitDiscountAmount();
        // Pay amounts are set only after balancing, so they are read after any adjustment has been
        // moved.
        fixedNumData.setCurrentGoodsPayAmt(fixedNumData.getGoodsTotalDisAmt());
        remainData.setCurrentGoodsPayAmt(remainData.getGoodsTotalDisAmt());
    }

    /**
     * 平衡误差带来的优惠不合规问题
     */
    private void balanceSplitDiscountAmount() {
        // remainExcess is how far the remainder's discounted amount exceeds its original amount,
        // excluding extras. fixedRoom is how much room the fixed part has below its original
        // amount.
        final long remainExcess = remainData.getGoodsTotalDisAmtNoExtra() - remainData.getGoodsTotalOrigAmtNoExtra();
        final long fixedRoom = fixedNumData.getGoodsTotalOrigAmtNoExtra() - fixedNumData.getGoodsTotalDisAmtNoExtra();

        // The adjustment moves only when the other part has at least that much room. Each branch
        // adds to one side what it takes from the other, so the combined adjustment is unchanged.
        // For example, remainder 501 against 500 gives remainExcess = 1, and fixed 450 against 500
        // gives fixedRoom = 50, so 1 moves to the fixed part.
        if (remainExcess > 0 && fixedRoom >= remainExcess) {
            // 误差从剩余明细移到分割明细
            fixedNumData.setSplitAmtAdj(fixedNumData.getSplitAmtAdj() + remainExcess);
            remainData.setSplitAmtAdj(remainData.getSplitAmtAdj() - remainExcess);
        }
        else if (fixedRoom < 0 && remainExcess <= fixedRoom) {
            // 误差从分割明细移到剩余明细
            remainData.setSplitAmtAdj(remainData.getSplitAmtAdj() - fixedRoom);
            fixedNumData.setSplitAmtAdj(fixedNumData.getSplitAmtAdj() + fixedRoom);
        }
    }

    private void buildFixedData() {
        this.fixedNumData = cloneItemDisDetail(originalData);
        this.fixedNumData.setGoodsNumber(this.fixedNum);
        this.fixedNumData.initPackageGoodsNumber();
        // This pay amount is set again in cloneData after balancing.
        this.fixedNumData.setCurrentGoodsPayAmt(fixedNumData.getGoodsTotalDisAmt());
        this.fixedNumData.setSplitGoods(true);
        // 透传原始明细编号
        if (originalData.getOriginalDetailNo() == 0) {
            this.fixedNumData.setOriginalDetailNo(originalData.getDetailNo());
        }
        else {
            this.fixedNumData.setOriginalDetailNo(originalData.getOriginalDetailNo());
        }
        // 切分生成新明细，明细号生成随机数
        this.fixedNumData.setDetailNo(Math.abs(UUID.randomUUID().hashCode()));
        // 分割商品附加费单独放在剩余中（因为附加费无法一部分一部分的扣优惠，避免附加费会被计算多份优惠影响计算）
        this.fixedNumData.setGoodsExtraDisPrice(0L);
        this.fixedNumData.setGoodsExtraPrice(0L);
    }

    public ItemDisDetailData getFixedNumData() {
        return fixedNumData;
    }

    public ItemDisDetailData getRemainData() {
        return remainData;
    }

    // 分割数量等于原始数量
    public boolean isSameData() {
        // Reference comparison: true only when the constructor took the whole-quantity branch.
        return this.originalData == this.fixedNumData;
    }

    /**
     * 分割后有剩余，需要替换明细
     * @param data data
     */
    public void replaceDetailData(ItemDisData data) {
        // 分割数量等于原始数量，没有剩余数据
        if (isSameData()) {
            return;
        }
        // Only reached after a real split, so remainData is non-null here.
        data.replaceSplitDetailData(originalData, fixedNumData, remainData);
    }

    /**
     * 分割后有剩余，需要替换明细
     * @param data data
     */
    public void replaceDetailData(OrderDisCalcRspData data) {
        // 分割数量等于原始数量，没有剩余数据
        if (isSameData()) {
            return;
        }
        data.replaceSplitDetailData(originalData, fixedNumData, remainData);
    }

    /**
     * The split adjustments are not among the copied fields. Package details and specs are rebuilt
     * element by element through the helpers below, while the other list fields are passed through
     * their setters.
     */
    private ItemDisDetailData cloneItemDisDetail(ItemDisDetailData detailData) {
        ItemDisDetailData res = new ItemDisDetailData();
        res.setDetailNo(detailData.getDetailNo());
        res.setPartDiscount(detailData.isPartDiscount());
        res.setDiscounted(detailData.isDiscounted());
        res.setDiscountType(detailData.getDiscountType());
        res.setPromotionType(detailData.getPromotionType());
        res.setPromotionId(detailData.getPromotionId());
        res.setPromotionName(detailData.getPromotionName());
        res.setGoodsId(detailData.getGoodsId());
        res.setGoodsName(detailData.getGoodsName());
        res.setGoodsPrice(detailData.getGoodsPrice());
        res.setGoodsNumber(detailData.getGoodsNumber());
        res.setGoodsDisPrice(detailData.getGoodsDisPrice());
        res.setFixedPriceGoods(detailData.isFixedPriceGoods());
        res.setOriginalSpecPrice(detailData.getOriginalSpecPrice());
        res.setSpecExtraPrice(detailData.getSpecExtraPrice());
        res.setGoodsMemberPrice(detailData.getGoodsMemberPrice());
        res.setGoodsMemberPoints(detailData.getGoodsMemberPoints());
        res.setSingleCouponDisAmt(detailData.getSingleCouponDisAmt());
        res.setCurrentGoodsPayAmt(detailData.getCurrentGoodsPayAmt());
        res.setItemActivityPrice(detailData.getItemActivityPrice());
        res.setGoodsMemberDisAmt(detailData.getGoodsMemberDisAmt());
        res.setIsPackageGoods(detailData.getIsPackageGoods());
        res.setDishCashierMemo(detailData.getDishCashierMemo());
        res.setCalcModel(detailData.getCalcModel());
        res.setPrePackageedAmt(detailData.getPrePackageedAmt());
        res.setGoodsExtraPrice(detailData.getGoodsExtraPrice());
        res.setGoodsExtraDisPrice(detailData.getGoodsExtraDisPrice());
        res.setQueueNum(detailData.getQueueNum());
        res.setSplitGoods(detailData.isSplitGoods());
        res.setOriginalDetailNo(detailData.getOriginalDetailNo());
        res.setGoodsCashierDiscount(detailData.getGoodsCashierDiscount());
        res.setNotCalcGoodsDis(detailData.isNotCalcGoodsDis());
        res.setNotJoinPromotion(detailData.isNotJoinPromotion());
        res.setIsExchangeBuyGoods(detailData.getIsExchangeBuyGoods());
        res.setDisCouponList(detailData.getDisCouponList());
        res.setPackageDetailList(this.clonePackageDetail(detailData.getPackageDetailList()));
        res.setSpecList(this.cloneDetailSpec(detailData.getSpecList()));
        res.setRelateGoodsId(detailData.getRelateGoodsId());
        res.setJoinCollision(detailData.isJoinCollision());
        res.setCollisionGoodsId(detailData.getCollisionGoodsId());
        res.setCollisionGoodsName(detailData.getCollisionGoodsName());
        res.setGoodsTypeList(detailData.getGoodsTypeList());
        return res;
    }

    /**
     * 套餐商品明细复制
     */
    private List<ItemPackageDetailData> clonePackageDetail(List<ItemPackageDetailData> packageDetailList) {
        List<ItemPackageDetailData> resList = new ArrayList<>();
        // When CollectionUtil.isEmpty reports the input empty, a new empty list is returned, so
        // the copy always gets a list object.
        if (CollectionUtil.isEmpty(packageDetailList)) {
            return resList;
        }

        for (ItemPackageDetailData orgData : packageDetailList) {
            ItemPackageDetailData res = new ItemPackageDetailData();
            res.setOrderNo(orgData.getOrderNo());
            res.setGoodsId(orgData.getGoodsId());
            res.setGoodsName(orgData.getGoodsName());
            res.setGoodsPrice(orgData.getGoodsPrice());
            res.setSpecExtraPrice(orgData.getSpecExtraPrice());
            res.setGoodsNumber(orgData.getGoodsNumber());
            res.setPackageNumber(orgData.getPackageNumber());
            res.setSpecDescList(orgData.getSpecDescList());
            res.setGoodsUnit(orgData.getGoodsUnit());
            res.setPkgGoodsExtraPrice(orgData.getPkgGoodsExtraPrice());
            res.setPkgGoodsCopies(orgData.getPkgGoodsCopies());
            res.setPkgSpecList(orgData.getPkgSpecList());
            resList.add(res);
        }
        return resList;
    }

    private List<ItemDetailSpecData> cloneDetailSpec(List<ItemDetailSpecData> detailSpecList) {
        List<ItemDetailSpecData> resList = new ArrayList<>();
        if (CollectionUtil.isEmpty(detailSpecList)) {
            return resList;
        }

        for (ItemDetailSpecData orgData : detailSpecList) {
            ItemDetailSpecData res = new ItemDetailSpecData();
            res.setSpecName(orgData.getSpecName());
            res.setSpecDetailDesc(orgData.getSpecDetailDesc());
            res.setDetailExtraPrice(orgData.getDetailExtraPrice());
            res.setMarkupType(orgData.getMarkupType());
            res.setSpecAddPrice(orgData.getSpecAddPrice());
            resList.add(res);
        }
        return resList;
    }

}
