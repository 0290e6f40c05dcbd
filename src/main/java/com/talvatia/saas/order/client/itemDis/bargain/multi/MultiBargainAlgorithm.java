/*
 * Collects order details that share one multi-item discount activity and keeps a running quantity
 * with BigDecimal addition, so sums such as 0.1 + 0.2 land on 0.3. Callers check the threshold
 * through nextSumBelowDisNum and getReachDisLackNum, then call calcMultiBargainDis. That call
 * shares the activity's total discounted amount across the collected details and resets the
 * collection for the next group.
 */
package com.talvatia.saas.order.client.itemDis.bargain.multi;

import com.talvatia.saas.order.client.itemDis.ItemDisData;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.util.MathUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 多件折扣算法类
 **/
public class MultiBargainAlgorithm {

    /**
     * 加入当前明细后，计算多件折扣时归拢的商品数量
     */
    private double currentNum;

    /**
     * 上一次加入明细时归拢的商品数量
     */
    private double previousNum;

    /**
     * 当前算法计算的明细列表
     */
    private List<ItemDisDetailData> detailList;

    /**
     * 多件折扣活动数据
     */
    private MultiBargainDisParamData paramData;

    /**
     * 优惠基础数据
     */
    private ItemDisData disData;

    public MultiBargainAlgorithm(ItemDisData disData, MultiBargainDisParamData paramData) {
        this.detailList = new ArrayList<>();
        this.paramData = paramData;
        this.disData = disData;
    }

    public void addDetail(ItemDisDetailData disDetail) {
        if (disDetail == null) {
            return;
        }
        detailList.add(disDetail);
        // previousNum保存
        previousNum = currentNum;
        // currentNum累加
        currentNum = BigDecimal.valueOf(previousNum).add(BigDecimal.valueOf(disDetail.getGoodsNumber())).doubleValue();
    }

    /**
     * True when adding goodsNumber would still leave the quantity under disStartNumber. For
     * example, with a current quantity of 2, adding 1 against a start number of 4 gives true.
     */
    public boolean nextSumBelowDisNum(double goodsNumber) {
        return BigDecimal.valueOf(currentNum).add(BigDecimal.valueOf(goodsNumber))
                .compareTo(BigDecimal.valueOf(paramData.getDisStartNumber())) < 0;
    }

    public void clearDetail() {
        detailList.clear();
        previousNum = 0;
        currentNum = 0;
    }

    public double getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(double currentNum) {
        this.currentNum = currentNum;
    }

    public double getPreviousNum() {
        return previousNum;
    }

    public void setPreviousNum(double previousNum) {
        this.previousNum = previousNum;
    }

    /**
     * Goes negative once the quantity passes disStartNumber.
     */
    public double getReachDisLackNum() {
        return BigDecimal.valueOf(paramData.getDisStartNumber())
                .subtract(BigDecimal.valueOf(currentNum)).doubleValue();
    }

    public double getDiscountRate() {
        return MathUtil.divide4Scale(paramData.getGoodsTotalDisAmt(), this.getTotalOriglAmt()).doubleValue();
    }

    /**
     * 计算多件折扣优惠
     */
    public void calcMultiBargainDis() {
        // 当前非组合商品只有一份明细时，简单均摊多件折算金额
        if (detailList.size() == 1) {
            this.simpleCalcDis();
        }
        else {
            this.calcDisByRate();
        }
        // Resets the list and both counters so the next group starts from zero.
        this.clearDetail();
    }

    /**
     * 根据原价算出均摊多件折算价与多件折算金额
     */
    private void calcDisByRate() {
        // 商品总折算金额
        BigDecimal goodsDisTotal = BigDecimal.valueOf(paramData.getGoodsTotalDisAmt());
        // 组合总商品原价
        BigDecimal goodsOrigTotal = BigDecimal.valueOf(getTotalOriglAmt());
        // 已分摊的折算金额，最后一份明细取余下的金额，使各明细合计等于商品总折算金额
        long sharedDisAmt = 0;

        for (ItemDisDetailData detail : detailList) {
            // 单个商品原价
            BigDecimal goodsOrigTemp = BigDecimal.valueOf(this.sumGoodsOriglAmtNum(detail));
            // 商品优惠金额 = 商品折算金额 * 商品原价 / 组合商品总原价
            long goodsDisAmt = goodsOrigTotal.compareTo(BigDecimal.ZERO) <= 0 ? 0 : goodsDisTotal.multiply(goodsOrigTemp)
                    .divide(goodsOrigTotal, 0, RoundingMode.DOWN).longValue();
            if (goodsOrigTotal.compareTo(BigDecimal.ZERO) > 0 && detail == detailList.get(detailList.size() - 1)) {
                goodsDisAmt = paramData.getGoodsTotalDisAmt() - sharedDisAmt;
            }
            sharedDisAmt += goodsDisAmt;
            detail.initGoodsDisAmtByTotal(goodsDisAmt);
            disData.initSingleDisBaseData(detail, paramData);
        }
    }

    /**
     * 单个明细简单处理多件折扣
     */
    private void simpleCalcDis() {
        ItemDisDetailData detail = detailList.get(0);
        // 计算商品多件折扣后单价
        long price = MathUtil.divide(paramData.getGoodsTotalDisAmt(), paramData.getDisStartNumber()).longValue();
        // 计算后价格要小于计算前价格才有优惠
        if (price >= detail.getGoodsDisPrice()) {
            return;
        }
        detail.setGoodsDisPrice(price);
        disData.initSingleDisBaseData(detail, paramData);
    }

    /**
     * 获取所有商品总原价
     * @return long
     */
    private long getTotalOriglAmt() {
        long sum = 0;
        for (ItemDisDetailData disDetail : detailList) {
            sum += sumGoodsOriglAmtNum(disDetail);
        }
        return sum;
    }

    /**
     * 获取商品原价
     * @param disDetail ItemDisDetailData
     * @return long
     */
    public long sumGoodsOriglAmtNum(ItemDisDetailData disDetail) {
        // Original amount of a detail is unit price times quantity, computed through
        // MathUtil.multiplyNoScale and truncated to long.
        return MathUtil.multiplyNoScale(disDetail.getGoodsPrice(), disDetail.getGoodsNumber()).longValue();
    }

}
