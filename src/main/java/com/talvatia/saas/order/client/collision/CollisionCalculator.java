/*
 * Computes a bundle ("collision") discount for an order by running greedy rounds: each round
 * rebuilds a goods index from the current detail lines, scores every config by original price
 * minus bundle price, and applies only the config with the largest positive saving. Applying a
 * config splits lines through ItemDetailSplitFactory, rewrites their unit prices and flags them as
 * joined, so later rounds cannot match them again. The per-config count of applied copies is
 * shared across rounds to enforce limitedCopies. After the rounds, split pieces with identical
 * prices are merged back. With no saving at all, the result instead lists which sub-rule ranges
 * each config is still missing.
 */
package com.talvatia.saas.order.client.collision;

import com.talvatia.saas.order.client.collision.model.GoodsIndex;
import com.talvatia.saas.order.client.collision.model.GroupAllocation;
import com.talvatia.saas.order.client.collision.model.MatchResult;
import com.talvatia.saas.order.client.collision.model.MatchedRuleItem;
import com.talvatia.saas.order.client.collision.model.RemainderUnit;
import com.talvatia.saas.order.client.collision.model.RoundBestResult;
import com.talvatia.saas.order.client.data.collision.CollisionDisData;
import com.talvatia.saas.order.client.data.collision.CollisionGoodsConfig;
import com.talvatia.saas.order.client.data.collision.CollisionGoodsRelate;
import com.talvatia.saas.order.client.data.collision.CollisionGoodsRuleDetail;
import com.talvatia.saas.order.client.data.collision.CollisionPendingItem;
import com.talvatia.saas.order.client.data.collision.CollisionSuccessItem;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.itemDis.ItemDetailSplitFactory;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.service.calculator.OrderDisCalcInterface;
import com.talvatia.saas.order.client.util.CollectionUtil;
import com.talvatia.saas.order.client.util.LogUtil;
import com.talvatia.saas.order.client.util.MathUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance fields; all working state lives in locals, in the matched-rule models and in
 * the rspData being rewritten.
 */
public class CollisionCalculator implements OrderDisCalcInterface {

    /**
     * Orders lines by combined unit price (goods price plus spec extra price), highest first, so
     * matching, pricing and splitting always consume the most expensive lines first; for example
     * 1200+300=1500 sorts ahead of 1400+0=1400.
     */
    private static final Comparator<ItemDisDetailData> GOODS_PRICE_DESC = new Comparator<ItemDisDetailData>() {
        @Override
        public int compare(ItemDisDetailData a, ItemDisDetailData b) {
            long priceA = a.getGoodsPrice() + a.getSpecExtraPrice();
            long priceB = b.getGoodsPrice() + b.getSpecExtraPrice();
            // The arguments are swapped relative to an ascending comparison, which is what makes
            // the order descending.
            return Long.compare(priceB, priceA);
        }
    };

    @Override
    public boolean needCalculate(OrderDisReqData reqData, OrderDisCalcRspData rspData) {
        // Runs only when the request does not exclude collision through its limit data and the
        // response still carries a positive current discount amount.
        return !reqData.getLimitDisTypeData().isLimitCollision() && rspData.getCurrentDisAmt() > 0;
    }

    @Override
    public long calculate(OrderDisReqData reqData, OrderDisCalcRspData rspData) {
        return doCalculate(reqData, rspData);
    }

    private long doCalculate(OrderDisReqData reqData, OrderDisCalcRspData rspData) {
        // A null result stands for a null or empty config list, and in that case rspData is
        // returned untouched with zero discount.
        List<CollisionGoodsConfig> configs = loadConfigs(reqData);
        if (configs == null) {
            return 0;
        }
        CollisionDisData collisionDisData = new CollisionDisData();
        long totalDisAmt = 0;

        // Keyed by the config's goodsId, this map holds the number of copies applied so far across
        // rounds; it caps each config's next match and skips a config once its limitedCopies are
        // used up.
        Map<Long, Integer> appliedCopies = new HashMap<>();
        // This is a hard ceiling of ten rounds per config, so three configs allow at most 30
        // rounds. The loop normally ends sooner, when no config gives a positive saving.
        int maxRounds = configs.size() * 10;
        int round = 0;
        // The post-increment means the body runs at most maxRounds times.
        while (round++ < maxRounds) {
            // The index must be rebuilt every round because the previous round split lines and
            // flagged them as joined, which changes both the list of lines and which of them
            // matchOrderGoods accepts.
            GoodsIndex index = buildGoodsIndex(rspData);
            RoundBestResult roundBest = findBestConfigInRound(configs, appliedCopies, index);
            if (roundBest == null) {
                break;
            }
            applyRoundResult(rspData, roundBest, collisionDisData, appliedCopies);
            // The total is the sum of the savings of the winning config in each round.
            totalDisAmt += roundBest.disAmt;
        }
        // Merging runs once, after all rounds, so that pieces split in different rounds can
        // rejoin. The final index is then built from the merged list for the pending check.
        mergeSamePriceSplitDetails(rspData);
        GoodsIndex finalIndex = buildGoodsIndex(rspData);
        return buildFinalResult(rspData, configs, collisionDisData, finalIndex, totalDisAmt);
    }

    /**
     * Maps an empty list to null so that doCalculate has a single check for the nothing-to-do
     * case.
     */
    private List<CollisionGoodsConfig> loadConfigs(OrderDisReqData reqData) {
        List<CollisionGoodsConfig> configs = reqData.getCollisionConfigList();
        if (CollectionUtil.isEmpty(configs)) {
            return null;
        }
        return configs;
    }

    /**
     * Scores every config against the same index and keeps the one with the largest positive
     * saving. Because the comparison is strict, a tie keeps the config that comes earlier in the
     * list. Returns null when no config saves anything, which ends the rounds.
     */
    private RoundBestResult findBestConfigInRound(List<CollisionGoodsConfig> configs, Map<Long, Integer> appliedCopies, GoodsIndex index) {
        long maxDisAmt = 0;
        CollisionGoodsConfig bestConfig = null;
        List<MatchedRuleItem> bestMatchedItems = null;
        int bestApplyCount = 0;

        for (CollisionGoodsConfig config : configs) {
            List<List<CollisionGoodsRelate>> groupList = config.getRelateGroupList();
            if (CollectionUtil.isEmpty(groupList)) {
                continue;
            }

            Integer usedCopies = appliedCopies.get(config.getGoodsId());
            int appliedSoFar = usedCopies != null ? usedCopies : 0;
            // A limitedCopies of zero or less means the config has no copy limit.
            if (config.getLimitedCopies() > 0 && appliedSoFar >= config.getLimitedCopies()) {
                continue;
            }

            // Passes the remaining allowance as the copy cap. For example, limitedCopies 5 with 3
            // already applied allows at most 2 copies this round; an unlimited config passes
            // Integer.MAX_VALUE.
            MatchResult matchResult = matchCollisionRules(groupList, index, config,
                    config.getLimitedCopies() > 0 ? config.getLimitedCopies() - appliedSoFar : Integer.MAX_VALUE);
            if (matchResult == null || matchResult.collisionCount <= 0) {
                continue;
            }

            int applyCount = matchResult.collisionCount;
            // The saving is the original price of the matched quantity minus the bundle price. For
            // example, 3000 original minus 2200 bundle gives 800.
            long collisionPrice = calcCollisionPrice(config, matchResult, applyCount);
            long originalPrice = calcOriginalPrice(config, matchResult.matchedItems, applyCount);
            long disAmt = originalPrice - collisionPrice;

            // A config whose bundle would cost as much as the goods, or more, never wins a round.
            if (disAmt > 0 && disAmt > maxDisAmt) {
                maxDisAmt = disAmt;
                bestConfig = config;
                bestMatchedItems = matchResult.matchedItems;
                bestApplyCount = applyCount;
            }
        }

        if (bestConfig == null || maxDisAmt <= 0 || bestMatchedItems == null) {
            return null;
        }

        RoundBestResult roundBest = new RoundBestResult();
        roundBest.disAmt = maxDisAmt;
        roundBest.config = bestConfig;
        roundBest.matchedItems = bestMatchedItems;
        roundBest.appliedCount = bestApplyCount;
        return roundBest;
    }

    private void applyRoundResult(OrderDisCalcRspData rspData, RoundBestResult roundBest,
                                  CollisionDisData collisionDisData, Map<Long, Integer> appliedCopies) {
        // The order of steps matters: the lines are repriced first, then the success entry is
        // recorded, then the copy count is raised for the next round's limit check.
        applyCollisionDiscount(rspData, roundBest.config, roundBest.matchedItems,
                roundBest.disAmt, roundBest.appliedCount);

        buildSuccessItem(roundBest.config, roundBest.disAmt, roundBest.appliedCount,
                collisionDisData);

        Integer previous = appliedCopies.get(roundBest.config.getGoodsId());
        int previousApplied = previous != null ? previous : 0;
        // Adds to the running copy count, so 2 earlier copies plus 3 now stores 5.
        appliedCopies.put(roundBest.config.getGoodsId(), previousApplied + roundBest.appliedCount);
    }

    /**
     * 同活动下拆分出来的原件与散件价格相同，需要合并
     */
    private void mergeSamePriceSplitDetails(OrderDisCalcRspData rspData) {
        List<ItemDisDetailData> detailList = rspData.getDetailDataList();
        if (CollectionUtil.isEmpty(detailList)) {
            return;
        }

        /** 同参与活动下拆分出来的原件与散件价格相同，需要合并 */
        Map<String, ItemDisDetailData> mergeMap = new HashMap<>();

        List<ItemDisDetailData> deleteList = new ArrayList<>();

        for (ItemDisDetailData data : detailList) {
            // Pre-packaged goods are never merged, so they keep their separate lines.
            if (data.isPrePackageGoods()) {
                continue;
            }
            // Builds the merge key from the root detail number (the original detail number when
            // the line came from a split, otherwise its own) followed by every price field, the
            // joined flag and the collision goodsId. Two lines merge only when all of these are
            // equal, for example "12_1500_1200_0_0_0_true_88".
            String mergeKey = (data.getOriginalDetailNo() ==0 ? data.getDetailNo() :data.getOriginalDetailNo())+ "_"
                    + data.getGoodsPrice() + "_" + data.getGoodsDisPrice()
                    + "_" + data.getSpecExtraPrice()
                    + "_" + data.getGoodsExtraPrice()
                    + "_" + data.getGoodsExtraDisPrice()
                    + "_" + data.isJoinCollision()
                    + "_" + data.getCollisionGoodsId();

            // The first line seen for a key becomes the keeper; any later line with the same key
            // is folded into it.
            ItemDisDetailData keep = mergeMap.get(mergeKey);
            if (keep == null) {
                mergeMap.put(mergeKey, data);
                continue;
            }

            /** 以原数据为主 */
            if (keep.isSplitGoods() && !data.isSplitGoods()) {
                absorbSplitPiece(data, keep);
                mergeMap.put(mergeKey, data);
                deleteList.add(keep);
                continue;
            }
            // In every other case the earlier line absorbs the later one, whether or not either is
            // split.
            absorbSplitPiece(keep, data);
            deleteList.add(data);
        }

        // Removal is deferred until after the loop so that detailList, which is being iterated, is
        // never modified mid-loop.
        for (ItemDisDetailData delete : deleteList) {
            rspData.removeDetailData(delete);
        }
    }

    /**
     * Both lines' totals are captured before the quantity changes. Quantities are added at scale
     * 3. The split adjustments are zeroed and then set to the gap between the summed totals and
     * the keeper's totals as read after zeroing, so the keeper's amounts end up equal to the two
     * lines combined. For example, 1000 plus 500 yields a merged discount total of 1500.
     */
    private void absorbSplitPiece(ItemDisDetailData keep, ItemDisDetailData removed) {
        long mergedDisAmt = keep.getGoodsTotalDisAmt() + removed.getGoodsTotalDisAmt();
        long mergedOrigAmt = keep.getGoodsTotalOrigAmt() + removed.getGoodsTotalOrigAmt();
        keep.setGoodsNumber(MathUtil.add(keep.getGoodsNumber(), removed.getGoodsNumber(), 3).doubleValue());
        keep.setSplitAmtAdj(0);
        keep.setSplitOrigAmtAdj(0);
        keep.setSplitAmtAdj(mergedDisAmt - keep.getGoodsTotalDisAmt());
        keep.setSplitOrigAmtAdj(mergedOrigAmt - keep.getGoodsTotalOrigAmt());
        // Keeps the pay amount in step with the merged discount total.
        keep.setCurrentGoodsPayAmt(keep.getGoodsTotalDisAmt());
    }

    private long buildFinalResult(OrderDisCalcRspData rspData, List<CollisionGoodsConfig> configs,
                                  CollisionDisData collisionDisData, GoodsIndex index, long totalDisAmt) {

        // Once any round saved money, pending items are skipped and only the success data is
        // attached.
        if (totalDisAmt > 0) {
            rspData.setCollisionDisData(collisionDisData);
            return totalDisAmt;
        }

        // Pending items are checked against the final, merged index, so they reflect the lines as
        // they stand after all rounds.
        for (CollisionGoodsConfig config : configs) {
            buildPendingItem(config, index, collisionDisData);
        }

        // Collision data is attached only when at least one config is missing goods; otherwise
        // rspData is left without it.
        if (!CollectionUtil.isEmpty(collisionDisData.getPendingList())) {
            rspData.setCollisionDisData(collisionDisData);
        }
        return 0;
    }

    /**
     * Each sub-rule group needs a required quantity per copy, taken from its last stair's quantity
     * with a minimum of 1. Its copy count is the floor of its available quantity divided by that
     * requirement, and the smallest count across groups bounds the bundle. For example, group A
     * needs 2 and has 5, giving 2 copies; group B needs 1 and has 3, giving 3 copies; the bundle
     * gets 2.
     */
    private MatchResult matchCollisionRules(List<List<CollisionGoodsRelate>> groupList,
                                            GoodsIndex index,
                                            CollisionGoodsConfig config,
                                            int maxCopies) {

        // Stair validation and interval handling are enabled only when the wholesale value is
        // exactly "1".
        boolean wholesale = "1".equals(config.getIsSupportWholesale());
        List<MatchedRuleItem> matchedRuleItemList = new ArrayList<>();
        boolean hasIntervalSubRule = false;
        int minCollisionCount = Integer.MAX_VALUE;

        for (int i = 0; i < groupList.size(); i++) {
            List<CollisionGoodsRelate> group = groupList.get(i);
            // Only the first relate's stairs define the group's requirement; the other relates in
            // the group just widen the pool of goods that can fill it.
            CollisionGoodsRelate relate = group.get(0);
            List<CollisionGoodsRuleDetail> stairList = relate.getRuleDetailList();
            if (CollectionUtil.isEmpty(stairList)) {
                return null;
            }

            int requiredQuantity = stairList.get(stairList.size() - 1).getQuantity();
            if (requiredQuantity <= 0) {
                requiredQuantity = 1;
            }

            if (wholesale) {
                // An invalid or overlapping stair list rejects the whole config, not just this
                // group.
                if (!checkIntervalTiers(stairList, config, relate.getRangeId())) {
                    return null;
                }
                // The first group must use fixed quantities; a range tier there rejects the
                // config, while a range in any later group switches matching to the interval
                // search.
                if (hasIntervalTier(stairList)) {
                    if (i == 0) {
                        LogUtil.info(MessageFormat.format("CollisionCalculator 首个"
                                        + "子规则必须为固定数量，跳过该撞餐 goodsId:{0} goodsName:{1}",
                                config.getGoodsId(), config.getGoodsName()));
                        return null;
                    }
                    hasIntervalSubRule = true;
                }
            }

            List<ItemDisDetailData> matchedDetails = matchOrderGoodsForGroup(group, index);
            // A group with no eligible lines means the bundle cannot be formed, so the config
            // fails.
            if (CollectionUtil.isEmpty(matchedDetails)) {
                return null;
            }

            double availableCount = 0;
            for (ItemDisDetailData detail : matchedDetails) {
                availableCount = MathUtil.add(availableCount, detail.getGoodsNumber(), 3).doubleValue();
            }

            // Fractional quantities round down to whole copies, so 5.5 available with 2 required
            // gives 2.
            int collisionCount = (int) MathUtil.divideToIntegralValue(availableCount, requiredQuantity);
            if (collisionCount <= 0) {
                return null;
            }

            minCollisionCount = Math.min(minCollisionCount, collisionCount);

            MatchedRuleItem item = new MatchedRuleItem();
            item.relate = relate;
            item.matchedDetails = matchedDetails;
            item.availableCount = availableCount;
            item.requiredQuantity = requiredQuantity;
            item.appliedCount = collisionCount;
            matchedRuleItemList.add(item);
        }

        if (minCollisionCount == Integer.MAX_VALUE || minCollisionCount <= 0) {
            return null;
        }

        // A config whose startSellCopies exceeds the copies the goods allow is rejected outright
        // rather than applied at a lower count.
        if (config.getStartSellCopies() > 0 && minCollisionCount < config.getStartSellCopies()) {
            return null;
        }

        // The copy count is capped by the remaining limitedCopies allowance passed in.
        int cappedMax = Math.min(minCollisionCount, maxCopies);
        if (hasIntervalSubRule) {
            return findBestIntervalMatch(matchedRuleItemList, config, cappedMax);
        }
        // Returns how many copies could actually be given a tier for every sub-rule, which may be
        // fewer than cappedMax. The null mask marks that no sub-rule is treated as a range.
        int proven = allocateGroups(matchedRuleItemList, config.getStartSellCopies(), cappedMax, null);
        if (proven <= 0) {
            return null;
        }
        MatchResult result = new MatchResult();
        result.collisionCount = proven;
        result.matchedItems = matchedRuleItemList;
        return result;
    }

    /**
     * Tries every copy count from cappedMax down to minStart, each on a fresh copy of the items,
     * and keeps only allocations that fill the full count. Among those it keeps the one with the
     * largest positive saving; since counts descend and the comparison is strict, a tie keeps the
     * larger count. Returns null when no count saves money.
     */
    private MatchResult findBestIntervalMatch(List<MatchedRuleItem> templateItems,
                                              CollisionGoodsConfig config, int cappedMax) {
        // Flags, per sub-rule, whether its stairs contain a range; allocateGroups treats the
        // flagged sub-rules differently.
        boolean[] intervalIdxList = new boolean[templateItems.size()];
        for (int k = 0; k < templateItems.size(); k++) {
            intervalIdxList[k] = hasIntervalTier(templateItems.get(k).relate.getRuleDetailList());
        }

        // The lowest count tried is at least 1 and at least startSellCopies, but never above
        // cappedMax. For example, cappedMax 4 with startSellCopies 0 gives 1, and with
        // startSellCopies 6 gives 4.
        int minStart = Math.min(cappedMax, Math.max(1, config.getStartSellCopies()));
        long bestDisAmt = 0;
        MatchResult bestResult = null;

        for (int count = cappedMax; count >= minStart; count--) {
            // A fresh copy is needed because allocateGroups overwrites groupAllocations and
            // usedQuantity on the items it receives.
            List<MatchedRuleItem> candidateItems = copyMatchedRuleItems(templateItems);
            int proven = allocateGroups(candidateItems, config.getStartSellCopies(), count, intervalIdxList);
            if (proven != count) {
                continue;
            }
            MatchResult mr = new MatchResult();
            mr.collisionCount = proven;
            mr.matchedItems = candidateItems;
            long disAmt = calcOriginalPrice(config, candidateItems, proven)
                    - calcCollisionPrice(config, mr, proven);
            if (disAmt > bestDisAmt) {
                bestDisAmt = disAmt;
                bestResult = mr;
            }
        }
        return bestResult;
    }

    /**
     * Makes a shallow copy: relate and the matchedDetails list are shared with the source, and
     * only the allocation fields, which allocateGroups resets, differ per copy.
     */
    private List<MatchedRuleItem> copyMatchedRuleItems(List<MatchedRuleItem> src) {
        List<MatchedRuleItem> clone = new ArrayList<>(src.size());
        for (MatchedRuleItem s : src) {
            MatchedRuleItem item = new MatchedRuleItem();
            item.relate = s.relate;
            item.matchedDetails = s.matchedDetails;
            item.availableCount = s.availableCount;
            item.requiredQuantity = s.requiredQuantity;
            item.appliedCount = s.appliedCount;
            clone.add(item);
        }
        return clone;
    }

    /**
     * Builds one GroupAllocation per sub-rule for each copy, choosing a tier and deducting its
     * quantity from that sub-rule's remaining stock. It stops at the first copy where any sub-rule
     * gets no tier, so the return value is the number of copies fully allocated. It also sets each
     * item's usedQuantity to the sum of its allocations.
     */
    private int allocateGroups(List<MatchedRuleItem> items, int minStartCopies, int targetCount,
                               boolean[] intervalIdxList) {
        int subCount = items.size();
        double[] remainingQty = new double[subCount];
        List<List<CollisionGoodsRuleDetail>> ruleListPerSub = new ArrayList<>(subCount);
        for (int s = 0; s < subCount; s++) {
            MatchedRuleItem item = items.get(s);
            remainingQty[s] = item.availableCount;
            // Resets the allocations so that repeated calls on the same items never accumulate.
            item.groupAllocations = new ArrayList<>();
            ruleListPerSub.add(item.relate.getRuleDetailList());
        }

        int g = 0;
        // The label lets a tier failure in the inner loop abandon the current copy and end the
        // outer loop at once.
        group:
        for (; g < targetCount; g++) {
            // From copy index minStartCopies-1 onward, the fixed sub-rules no longer reserve stock
            // for later copies. With minStartCopies 0 or 1 this holds from the first copy, so no
            // reservation applies at all.
            boolean isLastGroup = (g + 1) >= minStartCopies;
            CollisionGoodsRuleDetail[] chosenTiers = new CollisionGoodsRuleDetail[subCount];
            int[] tierCounts = new int[subCount];
            for (int s = 0; s < subCount; s++) {
                MatchedRuleItem item = items.get(s);
                boolean isInterval = (intervalIdxList != null && intervalIdxList[s]);
                // Range sub-rules plan against the full target and stop reserving only at the
                // final copy; fixed sub-rules plan only up to minStartCopies.
                int limitAt = isInterval ? targetCount : minStartCopies;
                boolean useLast = isInterval ? (g + 1) >= targetCount : isLastGroup;
                CollisionGoodsRuleDetail tier = chooseTierForSlot(
                        ruleListPerSub.get(s), remainingQty[s], item.requiredQuantity,
                        useLast, limitAt, g);
                // Because the commit loop below is never reached, a failed copy adds no allocation
                // for any sub-rule.
                if (tier == null) {
                    break group;
                }
                chosenTiers[s] = tier;
                tierCounts[s] = tier.getQuantity();
                if (isInterval) {
                    // A range sub-rule keeps requiredQuantity back for each copy still to come and
                    // takes the rest, up to the tier's maxQuantity. For example, target 3, copy 0,
                    // required 2 and 9 remaining reserve 4, leaving 5, which a maximum of 4 caps
                    // at 4. The int cast drops any fraction.
                    double reserve = (double) (targetCount - g - 1) * item.requiredQuantity;
                    double remain = MathUtil.minus(remainingQty[s], reserve, 3).doubleValue();
                    tierCounts[s] = (int) Math.min(remain, tier.getMaxQuantity());
                }
            }
            // Allocations are committed for every sub-rule only after all of them found a tier for
            // this copy.
            for (int s = 0; s < subCount; s++) {
                MatchedRuleItem item = items.get(s);
                CollisionGoodsRuleDetail tier = chosenTiers[s];
                GroupAllocation allocation = new GroupAllocation();
                allocation.groupIndex = g;
                allocation.matchedStair = tier;
                allocation.usedQuantity = tierCounts[s];
                item.groupAllocations.add(allocation);
                remainingQty[s] = MathUtil.minus(remainingQty[s], allocation.usedQuantity, 3).doubleValue();
            }
        }

        for (MatchedRuleItem item : items) {
            int total = 0;
            for (GroupAllocation allocation : item.groupAllocations) {
                total += allocation.usedQuantity;
            }
            item.usedQuantity = total;
        }
        // After the loop, g equals the number of copies that completed.
        return g;
    }

    /**
     * A tier counts as a range when its maxQuantity is greater than its quantity.
     */
    private boolean hasIntervalTier(List<CollisionGoodsRuleDetail> stairList) {
        for (CollisionGoodsRuleDetail tier : stairList) {
            if (tier.getMaxQuantity() > tier.getQuantity()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the stairs from last to first. Every tier needs a positive quantity and maxQuantity,
     * with maxQuantity not below quantity, and each tier's quantity must be above the maxQuantity
     * of the tier after it, so the list runs from the highest range down. For example, [5..8,
     * 1..4] passes, but [4..8, 1..4] overlaps at 4.
     */
    private boolean checkIntervalTiers(List<CollisionGoodsRuleDetail> stairList,
                                       CollisionGoodsConfig config, long rangeId) {
        CollisionGoodsRuleDetail nextTier = null;
        for (int i = stairList.size() - 1; i >= 0; i--) {
            CollisionGoodsRuleDetail tier = stairList.get(i);
            if (tier.getQuantity() <= 0
                    || tier.getMaxQuantity() <= 0
                    || tier.getMaxQuantity() < tier.getQuantity()) {
                LogUtil.info(MessageFormat.format("CollisionCalculator 撞餐区间配"
                                + "置非法，跳过该撞餐 goodsName:{0} rangeId:{1} quantity:{2} maxQuantity:{3}",
                        config.getGoodsName(), rangeId, tier.getQuantity(), tier.getMaxQuantity()));
                return false;
            }
            if (nextTier != null && tier.getQuantity() <= nextTier.getMaxQuantity()) {
                LogUtil.info(MessageFormat.format("CollisionCalculator 撞餐区间配"
                                + "置重叠，跳过该撞餐 goodsName:{0} rangeId:{1} prevMaxQuantity:{2} quantity:{3}",
                        config.getGoodsName(), rangeId, nextTier.getMaxQuantity(), tier.getQuantity()));
                return false;
            }
            nextTier = tier;
        }
        return true;
    }

    /**
     * Returns the first tier in list order that fits the available stock and, unless this is the
     * last copy that must reserve, still leaves requiredQuantity for each planned copy after this
     * one. For example, with 10 available, 2 required, planCount 3 and copy 0, a tier of 8 leaves
     * 2 (less than 4) and is skipped, while a tier of 6 leaves 4 and is chosen.
     */
    private CollisionGoodsRuleDetail chooseTierForSlot(List<CollisionGoodsRuleDetail> ruleList,
                                                       double available,
                                                       int requiredQuantity, boolean isLastGroup,
                                                       int planCount, int groupIndex) {
        for (CollisionGoodsRuleDetail rule : ruleList) {
            boolean capOk;
            if (isLastGroup) {
                capOk = true;
            } else {
                // When groupIndex has passed planCount, the right side turns negative and the
                // reservation check always passes.
                capOk = (MathUtil.minus(available, rule.getQuantity(), 3).doubleValue()
                        >= (planCount - groupIndex - 1) * requiredQuantity);
            }
            if (available >= rule.getQuantity() && capOk) {
                return rule;
            }
        }
        return null;
    }

    private List<ItemDisDetailData> matchOrderGoodsForGroup(List<CollisionGoodsRelate> groupRelates,
                                                            GoodsIndex index) {

        // A single relate's list is already price-ordered by the index, so it is returned without
        // a second sort.
        if (groupRelates.size() == 1) {
            return matchOrderGoods(groupRelates.get(0), index);
        }

        // Dedupes by detail number because one line can match several relates, for example by
        // goods id and by type id; the union is then re-sorted by price.
        Set<Long> dedup = new HashSet<>();
        List<ItemDisDetailData> result = new ArrayList<>();
        for (CollisionGoodsRelate relate : groupRelates) {
            List<ItemDisDetailData> details = matchOrderGoods(relate, index);
            for (ItemDisDetailData detail : details) {
                if (dedup.add(detail.getDetailNo())) {
                    result.add(detail);
                }
            }
        }
        Collections.sort(result, GOODS_PRICE_DESC);
        return result;
    }

    /**
     * Range type "01" looks lines up by goods id and "02" by type id; any other type matches
     * nothing. Lines already joined to a bundle, in an item discount activity, gifted,
     * exchange-buy or with no quantity are excluded. The result is always a new list, so callers
     * never change the index's own lists.
     */
    private List<ItemDisDetailData> matchOrderGoods(CollisionGoodsRelate relate, GoodsIndex index) {
        List<ItemDisDetailData> source;
        if ("01".equals(relate.getRangeType())) {
            source = index.byGoodsId.get(relate.getRangeId());
        } else if ("02".equals(relate.getRangeType())) {
            source = index.byTypeId.get(relate.getRangeId());
        } else {
            return new ArrayList<>();
        }
        if (source == null || source.isEmpty()) {
            return new ArrayList<>();
        }

        List<ItemDisDetailData> result = new ArrayList<>();
        for (ItemDisDetailData detail : source) {
            if (detail.isJoinCollision()) {
                continue;
            }
            if (detail.isItemDisActivity()) {
                continue;
            }
            if (detail.isGiftedGoods()) {
                continue;
            }
            if (detail.isExchangeBuyGoods()) {
                continue;
            }
            if (detail.getGoodsNumber() <= 0) {
                continue;
            }
            result.add(detail);
        }
        return result;
    }

    /**
     * Indexes lines with positive quantity once by goods id and once under each of their type ids,
     * with every list sorted most expensive first.
     */
    private GoodsIndex buildGoodsIndex(OrderDisCalcRspData rspData) {
        Map<Long, List<ItemDisDetailData>> byGoodsId = new HashMap<>();
        Map<Long, List<ItemDisDetailData>> byTypeId = new HashMap<>();

        for (ItemDisDetailData detail : rspData.getDetailDataList()) {
            if (detail.getGoodsNumber() <= 0) {
                continue;
            }

            List<ItemDisDetailData> list = byGoodsId.get(detail.getGoodsId());
            if (list == null) {
                list = new ArrayList<>();
                byGoodsId.put(detail.getGoodsId(), list);
            }
            list.add(detail);

            List<Long> typeIdList = detail.getGoodsTypeList();
            if (typeIdList != null) {
                for (Long typeId : typeIdList) {
                    List<ItemDisDetailData> typeList = byTypeId.get(typeId);
                    if (typeList == null) {
                        typeList = new ArrayList<>();
                        byTypeId.put(typeId, typeList);
                    }
                    typeList.add(detail);
                }
            }
        }

        for (List<ItemDisDetailData> list : byGoodsId.values()) {
            Collections.sort(list, GOODS_PRICE_DESC);
        }
        for (List<ItemDisDetailData> list : byTypeId.values()) {
            Collections.sort(list, GOODS_PRICE_DESC);
        }

        return new GoodsIndex(byGoodsId, byTypeId);
    }

    /**
     * Value "0" prices the bundle as a fixed price per copy, for example 2200 × 2 = 4400. Any
     * other value prices each sub-rule separately from its allocations and adds the results.
     */
    private long calcCollisionPrice(CollisionGoodsConfig config, MatchResult matchResult,
                                    int collisionCount) {
        if ("0".equals(config.getIsSupportWholesale())) {
            return config.getCollisionGoodsPrice() * collisionCount;
        }
        long total = 0;
        for (MatchedRuleItem item : matchResult.matchedItems) {
            total += calcSubRulePrice(item.relate, item, collisionCount);
        }
        return total;
    }

    private long calcSubRulePrice(CollisionGoodsRelate relate, MatchedRuleItem item, int collisionCount) {
        // Uses the quantity allocated by allocateGroups, or, when none was allocated, required
        // quantity times copies.
        int usedQuantity = item.usedQuantity > 0 ? item.usedQuantity : item.requiredQuantity * collisionCount;

        // Price type "01" charges the original price, so such a sub-rule adds no saving.
        if ("01".equals(relate.getPriceType())) {
            return calcOriginalPriceForDetails(item.matchedDetails, usedQuantity);
        }

        if (CollectionUtil.isEmpty(item.groupAllocations)) {
            return calcOriginalPriceForDetails(item.matchedDetails, usedQuantity);
        }

        // A cursor over the lines, holding the current index and the quantity left on that line,
        // is carried across allocations so each copy continues where the previous one stopped, in
        // the same order applyGroupAllocationPricing splits them.
        double currentTierAvailQty = item.matchedDetails.isEmpty() ? 0 : item.matchedDetails.get(0).getGoodsNumber();
        int currentDetailIndex = 0;
        long totalPrice = 0;

        for (GroupAllocation allocation : item.groupAllocations) {
            // Price type "02" with a discount rate charges that percentage of the discounted
            // combined price; for example (1000 + 200) × 80 / 100 = 960 per unit. Otherwise the
            // original price is summed and may later be replaced by the stair price.
            boolean useDiscountRate = "02".equals(relate.getPriceType()) && allocation.matchedStair.getDiscountRate() != null;
            double remainingQty = allocation.usedQuantity;
            long groupBasePrice = 0;

            while (remainingQty > 0 && currentDetailIndex < item.matchedDetails.size()) {
                double takeQty = Math.min(remainingQty, currentTierAvailQty);
                ItemDisDetailData data = item.matchedDetails.get(currentDetailIndex);
                long unitPricePerUnit;
                if (!useDiscountRate) {
                    unitPricePerUnit = data.getGoodsPrice() + data.getOriginalSpecPrice();
                } else {
                    unitPricePerUnit = (data.getGoodsDisPrice() + data.getSpecExtraPrice())
                            * allocation.matchedStair.getDiscountRate().longValue() / 100;
                }
                groupBasePrice += MathUtil.multiplyNoScale(unitPricePerUnit, takeQty).longValue();
                remainingQty = MathUtil.minus(remainingQty, takeQty, 3).doubleValue();
                currentTierAvailQty = MathUtil.minus(currentTierAvailQty, takeQty, 3).doubleValue();
                // When a line is used up, the cursor moves to the next line and its full quantity.
                if (currentTierAvailQty <= 0) {
                    currentDetailIndex++;
                    currentTierAvailQty = currentDetailIndex < item.matchedDetails.size()
                            ? item.matchedDetails.get(currentDetailIndex).getGoodsNumber() : 0;
                }
            }

            // The discount-rate total is already final; any other total goes through the stair
            // price check.
            long groupFinalPrice = useDiscountRate ? groupBasePrice
                    : calcGroupPriceFromOriginal(relate, groupBasePrice, allocation);
            totalPrice += groupFinalPrice;
        }
        return totalPrice;
    }

    /**
     * Price type "03" with a stair price charges that price per allocated unit, for example 500 ×
     * 3 = 1500. In every other case the original total is returned unchanged.
     */
    private long calcGroupPriceFromOriginal(CollisionGoodsRelate relate, long groupOriginalPrice,
                                            GroupAllocation allocation) {
        CollisionGoodsRuleDetail stair = allocation.matchedStair;
        if ("03".equals(relate.getPriceType()) && stair.getPrice() != null) {
            return stair.getPrice() * allocation.usedQuantity;
        }
        return groupOriginalPrice;
    }

    /**
     * Consumes lines in list order, most expensive first, until the quantity is reached. For
     * example, 3 units over lines of 2 at 1500 and 2 at 1000 cost 2 × 1500 + 1 × 1000 = 4000. If
     * the lines hold less than requested, only what they hold is priced.
     */
    private long calcOriginalPriceForDetails(List<ItemDisDetailData> details, int requiredQuantity) {
        long total = 0;
        double remaining = requiredQuantity;
        for (ItemDisDetailData detail : details) {
            if (remaining <= 0) {
                break;
            }
            double takeQty = Math.min(remaining, detail.getGoodsNumber());
            long unitPrice = detail.getGoodsPrice() + detail.getOriginalSpecPrice();
            total += MathUtil.multiplyNoScale(unitPrice, takeQty).longValue();
            remaining = MathUtil.minus(remaining, takeQty, 3).doubleValue();
        }
        return total;
    }

    private long calcOriginalPrice(CollisionGoodsConfig config, List<MatchedRuleItem> items, int collisionCount) {
        // The local flag is set for value "0", the fixed-bundle case, where the quantity is
        // required times copies; otherwise each sub-rule's allocated usedQuantity is used.
        boolean wholesale = "0".equals(config.getIsSupportWholesale());
        long total = 0;
        for (MatchedRuleItem item : items) {
            int quantity = wholesale ? item.requiredQuantity * collisionCount : item.usedQuantity;
            total += calcOriginalPriceForDetails(item.matchedDetails, quantity);
        }
        return total;
    }

    private void applyCollisionDiscount(OrderDisCalcRspData rspData, CollisionGoodsConfig config,
                                        List<MatchedRuleItem> matchedItems, long disAmt, int collisionCount) {
        List<ItemDisDetailData> allRuleDetails;
        // Value "0" splits a fixed bundle price across the lines, proportionally for formula "01"
        // and by reverse deduction otherwise; any other value prices each sub-rule through its own
        // stairs.
        if ("0".equals(config.getIsSupportWholesale())) {
            if ("01".equals(config.getFormulaType())) {
                allRuleDetails = applyProportionalDiscount(rspData, matchedItems, collisionCount, config);
            } else {
                allRuleDetails = applyFixedPriceDiscount(rspData, matchedItems, collisionCount, config);
            }
        } else {
            allRuleDetails = applySubProductDiscount(rspData, matchedItems, collisionCount);
        }
        // Every repriced line is then flagged, and the fixed-price amounts of lines newly marked
        // as fixed-price are summed into the order.
        long fixedPriceAmtDelta = 0;
        for (ItemDisDetailData allRuleDetail : allRuleDetails) {
            fixedPriceAmtDelta += applyCollisionDetailFields(allRuleDetail, config);
        }
        finalizeCollisionOrderAmt(rspData, disAmt, fixedPriceAmtDelta);
    }

    /**
     * 按份拆分子规则匹配到的明细行，每份收集 requiredQuantity 数量的明细，不足一行时拆分明细。
     *
     * @param rspData       订单数据
     * @param item          已匹配的撞餐规则项
     * @param groupCount          份数
     */
    private List<List<ItemDisDetailData>> collectRuleDetailsPerUnit(OrderDisCalcRspData rspData, MatchedRuleItem item, int groupCount) {
        List<List<ItemDisDetailData>> perGroup = new ArrayList<>();
        int consumedCount = 0;
        for (int g = 0; g < groupCount; g++) {
            perGroup.add(new ArrayList<>());
        }
        // groupRemaining is what the current copy still needs. A line is split whenever a copy
        // needs only part of it, and the remaining piece carries on. For example, with 2 required
        // per copy, 2 copies and lines of 3 and 1, copy 0 takes 2 split off the first line, and
        // copy 1 takes its last 1 plus the line of 1.
        double groupRemaining = item.requiredQuantity;
        for (ItemDisDetailData detail : item.matchedDetails) {
            if (consumedCount >= groupCount) {
                break;
            }
            double leftInDetail = detail.getGoodsNumber();
            while (leftInDetail > 0 && consumedCount < groupCount) {
                double take = Math.min(leftInDetail, groupRemaining);
                if (take <= 0) {
                    break;
                }
                ItemDisDetailData unitDetail;
                // A line whose whole quantity fits in the current copy is used as it is, without
                // splitting.
                if (take >= detail.getGoodsNumber()) {
                    unitDetail = detail;
                } else {
                    // The split replaces the line in rspData with two pieces; the loop continues
                    // on the remaining piece.
                    ItemDetailSplitFactory factory = new ItemDetailSplitFactory(detail, take);
                    factory.replaceDetailData(rspData);
                    unitDetail = factory.getFixedNumData();
                    detail = factory.getRemainData();
                }

                perGroup.get(consumedCount).add(unitDetail);
                leftInDetail = MathUtil.minus(leftInDetail, take, 3).doubleValue();
                groupRemaining = MathUtil.minus(groupRemaining, take, 3).doubleValue();
                // Once a copy is full, the next copy starts needing requiredQuantity again.
                if (groupRemaining <= 0) {
                    consumedCount++;
                    groupRemaining = item.requiredQuantity;
                }
            }
        }
        return perGroup;
    }

    /**
     * Produces units indexed by sub-rule, then by copy, giving the list of lines each sub-rule
     * contributes to each copy.
     */
    private List<List<List<ItemDisDetailData>>> buildSlotUnits(OrderDisCalcRspData rspData,
                                                               List<MatchedRuleItem> matchedRuleItems, int groupCount) {
        List<List<List<ItemDisDetailData>>> allUnits = new ArrayList<>();
        for (MatchedRuleItem item : matchedRuleItems) {
            allUnits.add(collectRuleDetailsPerUnit(rspData, item, groupCount));
        }
        return allUnits;
    }

    /**
     * Picks one copy out of every sub-rule, giving that copy's lines grouped by sub-rule.
     */
    private List<List<ItemDisDetailData>> extractUnitRuleDetails(List<List<List<ItemDisDetailData>>> allUnits, int groupIndex) {
        List<List<ItemDisDetailData>> unitRuleDetails = new ArrayList<>();
        for (List<List<ItemDisDetailData>> slotUnits : allUnits) {
            unitRuleDetails.add(slotUnits.get(groupIndex));
        }
        return unitRuleDetails;
    }

    /**
     * For each copy, the bundle price is shared across the copy's lines in proportion to their
     * original unit prices, and any shortfall from rounding down is handed out afterwards. For
     * example, a bundle of 1000 over lines priced 1000 and 500 (total 1500) gives 666 and 333,
     * leaving 1 to distribute.
     */
    private List<ItemDisDetailData> applyProportionalDiscount(OrderDisCalcRspData rspData,
                                                              List<MatchedRuleItem> matchedItems, int collisionCount, CollisionGoodsConfig config) {

        List<List<List<ItemDisDetailData>>> allUnits = buildSlotUnits(rspData, matchedItems, collisionCount);

        List<ItemDisDetailData> allRuleDetails = new ArrayList<>();

        long targetCollisionPrice = config.getCollisionGoodsPrice();

        for (int u = 0; u < collisionCount; u++) {
            List<List<ItemDisDetailData>> unitRuleDetails = extractUnitRuleDetails(allUnits, u);

            List<ItemDisDetailData> unitAll = new ArrayList<>();
            long unitTotal = 0;
            for (List<ItemDisDetailData> ruleDetails : unitRuleDetails) {
                for (ItemDisDetailData detail : ruleDetails) {
                    unitAll.add(detail);
                    unitTotal += MathUtil.multiplyNoScale(
                            detail.getGoodsPrice() + detail.getOriginalSpecPrice(), detail.getGoodsNumber()).longValue();
                }
            }
            // A copy whose original total is zero keeps its prices, avoiding division by zero; its
            // lines are still flagged as joined.
            if (unitTotal <= 0) {
                allRuleDetails.addAll(unitAll);
                continue;
            }

            long totalAllocated = 0;
            for (ItemDisDetailData detail : unitAll) {
                // Integer division rounds each proportional unit price down, so the allocated sum
                // can fall short of the bundle price.
                long proportionUnitPrice = targetCollisionPrice * (detail.getGoodsPrice() + detail.getOriginalSpecPrice()) / unitTotal;
                applyCombinedUnitPrice(detail, proportionUnitPrice);
                totalAllocated += MathUtil.multiplyNoScale(proportionUnitPrice, detail.getGoodsNumber()).longValue();
            }

            // The shortfall left by rounding down, which the largest-remainder step makes up.
            long rounding = targetCollisionPrice - totalAllocated;
            distributeDiffByLargestRemainder(rspData, unitRuleDetails, unitAll, targetCollisionPrice, unitTotal, rounding);
            allRuleDetails.addAll(unitAll);
        }
        return allRuleDetails;
    }

    /**
     * 最大余数法处理单份内的舍入差额:按各明细按比例分摊后的余数降序（余数相同按规则顺序）排序，依次补1分。
     */
    private void distributeDiffByLargestRemainder(OrderDisCalcRspData rspData,
                                                  List<List<ItemDisDetailData>> unitRuleDetails,
                                                  List<ItemDisDetailData> unitAll,
                                                  long targetCollisionPrice, long unitTotal, long rounding) {
        // Nothing is distributed unless the allocation fell short.
        if (rounding <= 0) {
            return;
        }

        List<RemainderUnit> remainders = new ArrayList<>();
        for (int s = 0; s < unitRuleDetails.size(); s++) {
            for (ItemDisDetailData detail : unitRuleDetails.get(s)) {
                long realUnitAmt = detail.getGoodsPrice() + detail.getOriginalSpecPrice();
                // The remainder is the part dropped by the integer division for this line. In the
                // 1000/500 example it is 1000 for the first line and 500 for the second, so the
                // first line is raised to 667.
                long remainder = realUnitAmt * targetCollisionPrice % unitTotal;
                remainders.add(new RemainderUnit(detail, s, remainder));
            }
        }

        Collections.sort(remainders, new Comparator<RemainderUnit>() {
            @Override
            public int compare(RemainderUnit a, RemainderUnit b) {
                int cmp = Long.compare(b.remainder, a.remainder);
                if (cmp != 0) {
                    return cmp;
                }
                return Integer.compare(a.ruleIndex, b.ruleIndex);
            }
        });

        // Each unit of quantity absorbs one cent. A line whose whole quantity fits has its unit
        // price raised by 1; otherwise only the needed quantity is split off and raised.
        double remaining = rounding;
        for (RemainderUnit ru : remainders) {
            if (remaining <= 0) {
                break;
            }
            ItemDisDetailData sharedDetail = ru.detail;
            double detailNumber = sharedDetail.getGoodsNumber();
            double takeQty = Math.min(remaining, detailNumber);
            if (takeQty >= detailNumber) {
                sharedDetail.setGoodsDisPrice(sharedDetail.getGoodsDisPrice() + 1);
            } else {
                splitAndMarkUp(rspData, sharedDetail, takeQty, unitAll);
            }
            remaining = MathUtil.minus(remaining, takeQty, 3).doubleValue();
        }
    }

    /**
     * 拆分目标明细行并给拆出的定量散件加1分
     *
     * @param rspData       订单数据
     * @param sharedDetail  同款共享商品明细行
     * @param takeQty       期望拆出的数量
     * @param unitAll       当前份全部明细行集合
     */
    private void splitAndMarkUp(OrderDisCalcRspData rspData, ItemDisDetailData sharedDetail,
                                double takeQty, List<ItemDisDetailData> unitAll) {
        ItemDetailSplitFactory factory = new ItemDetailSplitFactory(sharedDetail, takeQty);
        factory.replaceDetailData(rspData);
        ItemDisDetailData fixedNumData = factory.getFixedNumData();
        fixedNumData.setGoodsDisPrice(fixedNumData.getGoodsDisPrice() + 1);

        // The remaining piece replaces the original line in the copy's list and the raised piece
        // is appended, so both pieces are later flagged as joined.
        int idx = unitAll.indexOf(sharedDetail);
        if (idx >= 0) {
            unitAll.set(idx, factory.getRemainData());
        }
        unitAll.add(fixedNumData);
    }

    /**
     * For each copy, the amount by which the original total exceeds the bundle price is deducted
     * from the lines, working from the last sub-rule backwards, and within a sub-rule from its
     * first line. For example, an original total of 3000 against a bundle of 2200 deducts 800.
     */
    private List<ItemDisDetailData> applyFixedPriceDiscount(OrderDisCalcRspData rspData,
                                                            List<MatchedRuleItem> matchedItems, int collisionCount, CollisionGoodsConfig config) {

        List<List<List<ItemDisDetailData>>> allUnits = buildSlotUnits(rspData, matchedItems, collisionCount);
        List<ItemDisDetailData> allRuleDetails = new ArrayList<>();
        long targetCollisionPrice = config.getCollisionGoodsPrice();

        for (int u = 0; u < collisionCount; u++) {
            List<List<ItemDisDetailData>> unitRuleDetails = extractUnitRuleDetails(allUnits, u);

            long realTotal = 0;
            for (List<ItemDisDetailData> ruleDetails : unitRuleDetails) {
                for (ItemDisDetailData detail : ruleDetails) {
                    realTotal += MathUtil.multiplyNoScale(
                            detail.getGoodsPrice() + detail.getOriginalSpecPrice(), detail.getGoodsNumber()).longValue();
                }
            }
            // When the goods already cost no more than the bundle price, nothing is deducted.
            long reverseAmount = Math.max(realTotal - targetCollisionPrice, 0);

            for (int s = unitRuleDetails.size() - 1; s >= 0 && reverseAmount > 0; s--) {
                reverseAmount = applyReverseDeductToSlot(rspData, unitRuleDetails.get(s), reverseAmount);
            }

            for (List<ItemDisDetailData> ruleDetails : unitRuleDetails) {
                allRuleDetails.addAll(ruleDetails);
            }
        }

        return allRuleDetails;
    }

    /**
     * A line whose current subtotal the deduction covers is set to 0. Otherwise its new total is
     * spread over its quantity at a rounded-down unit price, and the cents lost go to a split
     * piece priced 1 higher. For example, 3 units at 1000 less 800 leave 2200: 733 × 3 = 2199, so
     * one unit is split off at 734.
     */
    private long applyReverseDeductToSlot(OrderDisCalcRspData rspData,
                                          List<ItemDisDetailData> unitDetails, long reverseAmount) {
        for (int idx = 0; idx < unitDetails.size(); idx++) {
            if (reverseAmount <= 0) {
                return reverseAmount;
            }
            ItemDisDetailData detail = unitDetails.get(idx);
            double availQty = detail.getGoodsNumber();
            long subTotal = MathUtil.multiplyNoScale(
                    detail.getGoodsDisPrice() + detail.getSpecExtraPrice(), availQty).longValue();

            long detailReverse = Math.min(reverseAmount, subTotal);
            // The deduction covers the whole line, so the line becomes free and the rest of the
            // deduction moves on to the next line.
            if (detailReverse >= subTotal) {
                applyCombinedUnitPrice(detail, 0);
                reverseAmount -= subTotal;
                continue;
            }
            long newTotal = subTotal - detailReverse;
            long newUnitPrice = availQty > 0 ? MathUtil.divideNoScale(newTotal, availQty).longValue() : 0;
            double lossQty = availQty > 0 ? MathUtil.minus(newTotal,
                    MathUtil.multiply(newUnitPrice, availQty, 3).doubleValue(), 3).doubleValue() : 0;

            // With no cents lost, the line simply takes the new unit price.
            if (lossQty <= 0) {
                applyCombinedUnitPrice(detail, newUnitPrice);
            } else {
                splitDetailForReverseDeduct(rspData, unitDetails, idx, detail, lossQty, newUnitPrice);
            }
            // A partial deduction always uses up the whole remaining amount, so the loop ends at
            // the next index.
            reverseAmount -= detailReverse;
        }
        return reverseAmount;
    }

    private void splitDetailForReverseDeduct(OrderDisCalcRspData rspData,
                                             List<ItemDisDetailData> unitDetails, int idx,
                                             ItemDisDetailData detail, double lossQty, long newUnitPrice) {
        // Splits lossQty units off the line: one cent was lost per unit, so each of these units
        // carries one extra cent.
        ItemDetailSplitFactory factory = new ItemDetailSplitFactory(detail, lossQty);
        factory.replaceDetailData(rspData);
        ItemDisDetailData fixedNumData = factory.getFixedNumData();
        ItemDisDetailData remainData = factory.getRemainData();

        applyCombinedUnitPrice(fixedNumData, 1 + newUnitPrice);
        applyCombinedUnitPrice(remainData, newUnitPrice);

        // The raised piece takes the line's place and the remaining piece is inserted after it.
        // Since the deduction is already used up, that inserted piece is not repriced again.
        unitDetails.set(idx, fixedNumData);
        unitDetails.add(idx + 1, remainData);
    }

    /**
     * 按子规则定价方式收集并定价各子规则的明细行（支持批发模式）
     */
    private List<ItemDisDetailData> applySubProductDiscount(OrderDisCalcRspData rspData,
                                                            List<MatchedRuleItem> matchedItems, int collisionCount) {
        List<ItemDisDetailData> allRuleDetails = new ArrayList<>();
        for (MatchedRuleItem item : matchedItems) {
            // Sub-rules with price type "01", or with no allocations, have their lines collected
            // at unchanged prices so they are only flagged as joined.
            if (!"01".equals(item.relate.getPriceType()) && !CollectionUtil.isEmpty(item.groupAllocations)) {
                allRuleDetails.addAll(applyGroupAllocationPricing(rspData, item));
            } else {
                allRuleDetails.addAll(collectRuleDetails(rspData, item, collisionCount));
            }
        }
        return allRuleDetails;
    }

    /**
     * Walks the allocations with the same line cursor as calcSubRulePrice, splitting lines at
     * allocation boundaries, so the lines priced here are the same quantities the saving was
     * computed on. Each allocation's lines are priced by its own stair.
     */
    private List<ItemDisDetailData> applyGroupAllocationPricing(OrderDisCalcRspData rspData, MatchedRuleItem item) {

        List<ItemDisDetailData> allGroupDetails = new ArrayList<>();
        int detailIndex = 0;
        ItemDisDetailData currentDetail = item.matchedDetails.isEmpty() ? null : item.matchedDetails.get(0);
        double currentTierRemaining = currentDetail == null ? 0 : currentDetail.getGoodsNumber();

        for (GroupAllocation allocation : item.groupAllocations) {
            List<ItemDisDetailData> groupDetails = new ArrayList<>();
            double qtyToTake = allocation.usedQuantity;

            while (qtyToTake > 0 && currentDetail != null) {
                double takeQty = Math.min(qtyToTake, currentTierRemaining);
                ItemDisDetailData detailToProcess;
                // After a split, currentDetail is the remaining piece, whose quantity equals
                // currentTierRemaining, so the check compares against what is actually left.
                if (takeQty >= currentDetail.getGoodsNumber()) {
                    detailToProcess = currentDetail;
                } else {
                    ItemDetailSplitFactory factory = new ItemDetailSplitFactory(currentDetail, takeQty);
                    factory.replaceDetailData(rspData);
                    detailToProcess = factory.getFixedNumData();
                    currentDetail = factory.getRemainData();
                }
                groupDetails.add(detailToProcess);
                qtyToTake = MathUtil.minus(qtyToTake, takeQty, 3).doubleValue();
                currentTierRemaining = MathUtil.minus(currentTierRemaining, takeQty, 3).doubleValue();

                // When a line is used up, the cursor moves to the next matched line; past the last
                // line, consumption stops even if quantity is still owed.
                if (currentTierRemaining <= 0) {
                    detailIndex++;
                    if (detailIndex < item.matchedDetails.size()) {
                        currentDetail = item.matchedDetails.get(detailIndex);
                        currentTierRemaining = currentDetail.getGoodsNumber();
                    } else {
                        currentDetail = null;
                        currentTierRemaining = 0;
                    }
                }
            }

            setGroupDetailPrice(item.relate, groupDetails, allocation.matchedStair);
            allGroupDetails.addAll(groupDetails);
        }
        return allGroupDetails;
    }

    /**
     * Price type "02" with a rate sets each line to that percentage of its discounted combined
     * price, and without a rate leaves prices unchanged. Type "03" with a stair price sets every
     * unit to that price. Other types, or a missing stair, change nothing.
     */
    private void setGroupDetailPrice(CollisionGoodsRelate relate, List<ItemDisDetailData> groupDetails,
                                     CollisionGoodsRuleDetail stair) {
        if (stair == null) {
            return;
        }

        if ("02".equals(relate.getPriceType())) {
            if (stair.getDiscountRate() != null) {
                long discountRate = stair.getDiscountRate().longValue();
                for (ItemDisDetailData detail : groupDetails) {
                    long basePrice = detail.getGoodsDisPrice() + detail.getSpecExtraPrice();
                    long unitPrice = basePrice * discountRate / 100;
                    applyCombinedUnitPrice(detail, unitPrice);
                }
            }
            return;
        }

        if ("03".equals(relate.getPriceType()) && stair.getPrice() != null) {
            long fixedPrice = stair.getPrice();
            for (ItemDisDetailData detail : groupDetails) {
                applyCombinedUnitPrice(detail, fixedPrice);
            }
        }
    }

    /**
     * Takes the used quantity, or required times copies, from the lines in order, splitting only
     * the last, partly used line; prices are left as they are.
     */
    private List<ItemDisDetailData> collectRuleDetails(OrderDisCalcRspData rspData, MatchedRuleItem item, int collisionCount) {
        List<ItemDisDetailData> ruleDetails = new ArrayList<>();
        double qtyToAllocate = item.usedQuantity > 0 ? item.usedQuantity : collisionCount * item.requiredQuantity;
        for (ItemDisDetailData detail : item.matchedDetails) {
            if (qtyToAllocate <= 0) {
                break;
            }
            double takeQty = Math.min(qtyToAllocate, detail.getGoodsNumber());
            ItemDisDetailData detailToProcess;
            if (takeQty >= detail.getGoodsNumber()) {
                detailToProcess = detail;
            } else {
                detailToProcess = splitGoodsForCollision(rspData, detail, takeQty);
            }
            ruleDetails.add(detailToProcess);
            qtyToAllocate = MathUtil.minus(qtyToAllocate, takeQty, 3).doubleValue();
        }
        return ruleDetails;
    }

    /**
     * Sets the combined unit price (goods discount price plus spec extra) to the target, splitting
     * it between the two parts in the same ratio as the current discounted parts, or as the
     * original parts when those are zero. For example, 800 + 200 moved to 600 gives 480 + 120. The
     * integer-division remainder goes to the spec part, so the two parts always add up to the
     * target.
     */
    private void applyCombinedUnitPrice(ItemDisDetailData detail, long combinedUnitPrice) {
        long totalDis = detail.getGoodsDisPrice() + detail.getSpecExtraPrice();
        if (totalDis > 0) {
            long newDisPrice = detail.getGoodsDisPrice() * combinedUnitPrice / totalDis;
            detail.setGoodsDisPrice(newDisPrice);
            detail.setSpecExtraPrice(combinedUnitPrice - newDisPrice);
        } else {
            long totalOrig = detail.getGoodsPrice() + detail.getOriginalSpecPrice();
            if (totalOrig > 0) {
                long newDisPrice = detail.getGoodsPrice() * combinedUnitPrice / totalOrig;
                detail.setGoodsDisPrice(newDisPrice);
                detail.setSpecExtraPrice(combinedUnitPrice - newDisPrice);
            } else {
                detail.setGoodsDisPrice(combinedUnitPrice);
                detail.setSpecExtraPrice(0);
            }
        }
    }

    private long applyCollisionDetailFields(ItemDisDetailData detail, CollisionGoodsConfig config) {
        // The joined flag is what makes matchOrderGoods skip this line in later rounds.
        detail.setJoinCollision(true);
        detail.setNotCalcGoodsDis(true);
        detail.setDiscounted(true);
        detail.setCollisionGoodsId(config.getGoodsId());
        detail.setCollisionGoodsName(config.getGoodsName());
        detail.setCurrentGoodsPayAmt(detail.getGoodsTotalDisAmt());
        detail.setItemActivityPrice(detail.getGoodsDisPrice());
        long fixedPriceAmt = 0;
        // The cashier discount is the discounted price as a percentage of the goods price, to 2
        // decimals, for example 480 × 100 / 800 = 60.00. It is skipped when the goods price is
        // zero.
        if (detail.getGoodsPrice() > 0) {
            detail.setGoodsCashierDiscount(MathUtil.divide(
                    detail.getGoodsDisPrice() * 100, detail.getGoodsPrice(), 2).doubleValue());
        }
        // A line's discount total counts toward the fixed-price amount only the first time it is
        // marked as fixed-price.
        if ("1".equals(config.getIsFixedPriceGoods()) && !detail.isFixedPriceGoods()) {
            detail.setFixedPriceGoods(true);
            fixedPriceAmt = detail.getGoodsTotalDisAmt();
        }
        return fixedPriceAmt;
    }

    /**
     * Returns the split-off piece of splitQty; the remaining piece stays in rspData in place of
     * the original line.
     */
    private ItemDisDetailData splitGoodsForCollision(OrderDisCalcRspData rspData,
                                                     ItemDisDetailData detail, double splitQty) {
        ItemDetailSplitFactory factory = new ItemDetailSplitFactory(detail, splitQty);
        factory.replaceDetailData(rspData);
        return factory.getFixedNumData();
    }

    private void finalizeCollisionOrderAmt(OrderDisCalcRspData rspData, long disAmt,
                                           long fixedPriceAmtDelta) {
        // Adds the fixed-price amount of lines newly marked in this round to the order's
        // fixed-price total.
        rspData.setFixedPriceTotalAmt(rspData.getFixedPriceTotalAmt() + fixedPriceAmtDelta);
    }

    /**
     * Adds one entry per winning round, so a config that wins several rounds gets several entries,
     * and the running collision discount total grows by each round's saving.
     */
    private void buildSuccessItem(CollisionGoodsConfig config, long disAmt, int collisionCount,
                                  CollisionDisData collisionDisData) {
        CollisionSuccessItem item = new CollisionSuccessItem();
        item.setCollisionGoodsId(config.getGoodsId());
        item.setCollisionGoodsName(config.getGoodsName());
        item.setCollisionCount(collisionCount);
        item.setCollisionDisAmt(disAmt);
        collisionDisData.getSuccessList().add(item);
        collisionDisData.setCollisionDisAmt(collisionDisData.getCollisionDisAmt() + disAmt);
    }

    private void buildPendingItem(CollisionGoodsConfig config, GoodsIndex index,
                                  CollisionDisData collisionDisData) {
        List<List<CollisionGoodsRelate>> groupList = config.getRelateGroupList();
        if (CollectionUtil.isEmpty(groupList)) {
            return;
        }

        List<Long> pendingRangeIds = new ArrayList<>();
        String rangeType = null;

        // A group counts as missing only when none of its relates matches an eligible line; all of
        // that group's range ids are then recorded.
        for (List<CollisionGoodsRelate> group : groupList) {
            boolean groupMatched = false;
            for (CollisionGoodsRelate relate : group) {
                List<ItemDisDetailData> details = matchOrderGoods(relate, index);
                if (!CollectionUtil.isEmpty(details)) {
                    groupMatched = true;
                    break;
                }
            }
            if (!groupMatched) {
                for (CollisionGoodsRelate relate : group) {
                    pendingRangeIds.add(relate.getRangeId());
                    // A single range type is reported per item, taken from the last relate
                    // recorded.
                    rangeType = relate.getRangeType();
                }
            }
        }

        // A config whose groups all matched produces no pending item.
        if (!pendingRangeIds.isEmpty()) {
            CollisionPendingItem pendingItem = new CollisionPendingItem();
            pendingItem.setCollisionGoodsId(config.getGoodsId());
            pendingItem.setCollisionGoodsName(config.getGoodsName());
            pendingItem.setPendingRangeIds(pendingRangeIds);
            pendingItem.setPendingRangeType(rangeType);
            collisionDisData.getPendingList().add(pendingItem);
        }
    }
}
