/*
 * The item-discount working set: the order's lines (the same list the response holds) and the
 * item-level steps run on them before the order-level calculators. Lines an activity repriced
 * are flagged through initSingleDisBaseData, so later steps (bundles) leave them alone.
 */
package com.talvatia.saas.order.client.itemDis;

import com.talvatia.saas.order.client.itemDis.bargain.multi.MultiBargainAlgorithm;
import com.talvatia.saas.order.client.itemDis.bargain.multi.MultiBargainDisParamData;
import com.talvatia.saas.order.client.util.CollectionUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

public class ItemDisData {

    private final List<ItemDisDetailData> detailDataList;

    public ItemDisData(List<ItemDisDetailData> detailDataList) {
        this.detailDataList = detailDataList;
    }

    public List<ItemDisDetailData> getDetailDataList() {
        return detailDataList;
    }

    /** Puts the two pieces of a split in place of original (found by identity). */
    public void replaceSplitDetailData(ItemDisDetailData original, ItemDisDetailData fixedNumData,
                                       ItemDisDetailData remainData) {
        replaceSplitDetailData(detailDataList, original, fixedNumData, remainData);
    }

    public static void replaceSplitDetailData(List<ItemDisDetailData> list, ItemDisDetailData original,
                                              ItemDisDetailData fixedNumData, ItemDisDetailData remainData) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == original) {
                list.set(i, fixedNumData);
                list.add(i + 1, remainData);
                return;
            }
        }
        list.add(fixedNumData);
        list.add(remainData);
    }

    /** Records an activity's new price on a line whose goodsDisPrice (or total) was just set. */
    public void initSingleDisBaseData(ItemDisDetailData detail, MultiBargainDisParamData paramData) {
        detail.setDiscounted(true);
        detail.setItemDisActivity(true);
        detail.setItemActivityPrice(detail.getGoodsDisPrice());
        detail.setCurrentGoodsPayAmt(detail.getGoodsTotalDisAmt());
        detail.setPromotionId(paramData.getPromotionId());
        detail.setPromotionName(paramData.getPromotionName());
        detail.setPromotionType(paramData.getPromotionType());
    }

    /**
     * Runs each multi-item bargain activity: its lines, most expensive first, are gathered until
     * they reach disStartNumber (the last one split to fit), then the activity's total is shared
     * over them; this repeats while enough quantity is left. A group under the threshold stays
     * unchanged.
     */
    public void calcMultiBargainDis(List<MultiBargainDisParamData> paramList) {
        if (CollectionUtil.isEmpty(paramList)) {
            return;
        }
        for (MultiBargainDisParamData paramData : paramList) {
            if (paramData.getDisStartNumber() <= 0 || CollectionUtil.isEmpty(paramData.getGoodsIdList())) {
                continue;
            }
            List<ItemDisDetailData> lines = new ArrayList<>();
            for (ItemDisDetailData detail : detailDataList) {
                if (paramData.getGoodsIdList().contains(detail.getGoodsId()) && detail.getGoodsNumber() > 0
                        && !detail.isItemDisActivity() && !detail.isJoinCollision() && !detail.isGiftedGoods()
                        && !detail.isExchangeBuyGoods()) {
                    lines.add(detail);
                }
            }
            Collections.sort(lines, new Comparator<ItemDisDetailData>() {
                @Override
                public int compare(ItemDisDetailData a, ItemDisDetailData b) {
                    return Long.compare(b.getGoodsPrice(), a.getGoodsPrice());
                }
            });
            MultiBargainAlgorithm algorithm = new MultiBargainAlgorithm(this, paramData);
            Deque<ItemDisDetailData> queue = new ArrayDeque<>(lines);
            while (!queue.isEmpty()) {
                ItemDisDetailData line = queue.poll();
                if (algorithm.nextSumBelowDisNum(line.getGoodsNumber())) {
                    algorithm.addDetail(line);
                    continue;
                }
                ItemDetailSplitFactory factory = new ItemDetailSplitFactory(line, algorithm.getReachDisLackNum());
                factory.replaceDetailData(this);
                algorithm.addDetail(factory.getFixedNumData());
                algorithm.calcMultiBargainDis();
                if (factory.getRemainData() != null) {
                    queue.addFirst(factory.getRemainData());
                }
            }
            algorithm.clearDetail();
        }
    }
}
