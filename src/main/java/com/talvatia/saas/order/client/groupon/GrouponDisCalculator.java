/*
 * Works out how far the order's group-buy vouchers can be deducted, and records the deducted
 * amount on each voucher detail and on the order response. calculate runs calcGroupon first and
 * then constructDisData. getGoodsMap groups the order lines by goods id and seeds each line's
 * grouponCalcAmt and grouponDisNum. For each voucher type, setCalcInfo then narrows the goods to
 * that type's scope and loads the scope amounts into GrouponCalcInfo. After the threshold checks,
 * calcDetail takes the deduction out of the fixed-price and non-fixed-price pools and out of the
 * per-line amounts. The line objects and the GrouponCalcInfo are changed in place and shared by
 * every voucher type, so earlier types leave less for later ones.
 */
package com.talvatia.saas.order.client.groupon;

import com.talvatia.saas.order.client.data.GroupPayDetail;
import com.talvatia.saas.order.client.data.GroupPayDisInfo;
import com.talvatia.saas.order.client.data.req.GroupPayRequireData;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.order.GroupPayDisData;
import com.talvatia.saas.order.client.service.calculator.GoodsPayAmtCalculator;
import com.talvatia.saas.order.client.service.calculator.OrderDisCalcInterface;
import com.talvatia.saas.order.client.util.CollectionUtil;
import com.talvatia.saas.order.client.util.LogUtil;
import com.talvatia.saas.order.client.util.StringUtil;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 团购券计算抵扣算法
 */
public class GrouponDisCalculator implements OrderDisCalcInterface {
    /**
     * Returns false whenever the request limits group-pay deductions; otherwise it returns true
     * only when at least one voucher type was requested.
     */
    @Override
    public boolean needCalculate(OrderDisReqData reqData, OrderDisCalcRspData orderDisCalcRspData) {
        if(reqData.getLimitDisTypeData().isLimitGroupPay()) {
            return false;
        }
        return CollectionUtil.isNotEmpty(reqData.getUserRequireDisData().getGroupPayList());
    }

    /**
     * constructDisData must run after calcGroupon, because it sums the cashierDiscountAmt values
     * that calcDetail writes onto each voucher detail.
     */
    @Override
    public long calculate(OrderDisReqData reqData, OrderDisCalcRspData orderDisCalcRspData) {
        LogUtil.info("GrouponDisCalculator start reqData：", reqData);
        LogUtil.info("orderDisCalcRspData：", orderDisCalcRspData);
        //计算抵扣
        calcGroupon(reqData, orderDisCalcRspData);
        //构建返回的抵扣数据
        constructDisData(reqData, orderDisCalcRspData);
        LogUtil.info("GrouponDisCalculator end " + "orderNo:" + reqData.getOrderNo() + "   orderDisCalcRspData："
            , orderDisCalcRspData);
        // Returns the total built by constructDisData, which is the sum of the per-type totals.
        return orderDisCalcRspData.getGroupPayDisData().getGroupDisAmt();
    }

    /**
     * 计算团购券抵扣金额
     *
     * @param reqData
     * @param orderDisCalcRspData
     */
    private void calcGroupon(OrderDisReqData reqData, OrderDisCalcRspData orderDisCalcRspData) {
        // This object holds the running fixed-price and non-fixed-price remainders for the whole
        // order, plus the current scope amounts for the voucher type being worked on.
        GrouponCalcInfo info = new GrouponCalcInfo(orderDisCalcRspData.getFixedPriceTotalAmt(),
            orderDisCalcRspData.getCurrentDisAmtOutFixed());
        //保留一份原始的商品Map用于计算
        Map<Long, List<ItemDisDetailData>> initGoodsMap = getGoodsMap(orderDisCalcRspData);
        // Taken once, before any voucher is applied, so every order-level threshold is compared
        // against the same starting amount rather than a shrinking remainder.
        long orderDisAmt = info.getDisAmt();
        // Base amounts are computed before sorting and before any deduction. The map is keyed by
        // the request objects themselves, and the loop below looks them up with the same
        // instances.
        Map<GroupPayRequireData, Long> groupBaseAmtMap = buildInitGoodsBaseAmtMap(reqData.getUserRequireDisData()
            .getGroupPayList(), initGoodsMap);
        //先排序
        Collections.sort(reqData.getUserRequireDisData().getGroupPayList());
        // Keyed by voucher disId and shared across all types. It holds how many vouchers of that
        // id may still be used under a per-every-amount threshold, so details sharing a disId draw
        // on one budget.
        Map<Long, Long> groupPayDetailMaxUseCountMap = new HashMap<Long, Long>();
        //开始计算抵扣
        for (GroupPayRequireData groupPayRequireData : reqData.getUserRequireDisData().getGroupPayList()) {
            // Resets info's current amounts to this type's goods scope. It returns the in-scope
            // lines, or an empty map when the type has no goods-id list and its optional goods
            // type is not 01.
            Map<Long, List<ItemDisDetailData>> curGoodsMap = setCalcInfo(info, groupPayRequireData, initGoodsMap);
            //门槛使用基数
            long thresholdBaseAmt = getThresholdBaseAmt(groupPayRequireData, info, orderDisAmt, groupBaseAmtMap.get
                (groupPayRequireData));
            //需校验门槛是否满足,门槛未达本券种全部不参与抵扣
            if (isThresholdNotReach(groupPayRequireData, thresholdBaseAmt)) {
                LogUtil.info(MessageFormat.format("团购券使用门槛未达，本券种不参与抵扣，券类型：{0}，门槛基数：{1}，门槛金额：{2}", groupPayRequireData
                        .getGroupPayType(), thresholdBaseAmt, groupPayRequireData.getThresholdAmount()));
                // 本券种不使用，使用张数记为0
                if (CollectionUtil.isNotEmpty(groupPayRequireData.getGroupPayInfoList())) {
                    for (GroupPayDetail groupPayDetail : groupPayRequireData.getGroupPayInfoList()) {
                        groupPayDetail.setCashierDiscountNum(0);
                    }
                }
                continue;
            }
            //团购每满额用券门槛张数
            long groupDetailMaxUseCount = getThresholdMaxCount(groupPayRequireData, thresholdBaseAmt);
            //单张券种内部的固定价和非固定价需要拆分计算，后续需要汇总以后，统一分摊
            if (CollectionUtil.isNotEmpty(groupPayRequireData.getGroupPayInfoList())) {
                // Each detail is one voucher kind within the type; its cashierDiscountNum is how
                // many of those vouchers are offered.
                for (GroupPayDetail groupPayDetail : groupPayRequireData.getGroupPayInfoList()) {
                    if (groupPayDetail.getCashierDiscountNum() <= 0) {
                        //张数为0，本张团购券不参与计算
                        continue;
                    }
                    //团购每满额用券剩余门槛张数
                    long remainGroupDetailMaxUseCount = getRemainThresholdCount(groupPayDetail,
                        groupDetailMaxUseCount, groupPayDetailMaxUseCountMap);
                    // A negative value means no per-every-amount cap applies, so the count is left
                    // as requested. Example: a cap of 3 and a request of 5 give useCount 3 and
                    // store 0, so a later detail with the same disId is skipped with a count of 0.
                    if (remainGroupDetailMaxUseCount >= 0) {
                        if (remainGroupDetailMaxUseCount <= 0) {
                            LogUtil.info(MessageFormat.format("团购券每满额门槛张数用尽，本张不参与抵扣，券id：{0}", groupPayDetail
                                    .getDisId()));
                            groupPayDetail.setCashierDiscountNum(0);
                            continue;
                        }
                        long useCount = Math.min(groupPayDetail.getCashierDiscountNum(),
                            remainGroupDetailMaxUseCount);
                        //记录剩余可用门槛张数
                        groupPayDetailMaxUseCountMap.put(groupPayDetail.getDisId(),
                            remainGroupDetailMaxUseCount - useCount);
                        //按剩余张数调整本张使用张数
                        groupPayDetail.setCashierDiscountNum(useCount);
                    }
                    // Upper bound this detail may deduct; calcDetail further limits it by what
                    // remains in scope.
                    long groupConfigAmt;
                    //使用固定价格商品的则触发调整抵扣金额
                    if ("2".equals(groupPayDetail.getDishGroupType())) {
                        // Fixed-price vouchers look up their goods in the full initial map, not
                        // the scoped one. The grouponDisNum reductions made here stay on the
                        // shared line objects for later details and types.
                        List<ItemDisDetailData> goodsDisDetailList = initGoodsMap.get(groupPayDetail
                            .getGoodsId());
                        if (CollectionUtil.isNotEmpty(goodsDisDetailList)) {
                            // Counts down the vouchers still to be matched to fixed-price lines of
                            // this goods id, one line after another in list order.
                            long curUseCount = groupPayDetail.getCashierDiscountNum();
                            groupConfigAmt = 0;
                            for (ItemDisDetailData goodsDisDetail : goodsDisDetailList) {
                                //固定价抵扣未用完，本商品为固定价
                                if (curUseCount > 0 && goodsDisDetail.isFixedPriceGoods()) {
                                    // Example: a line with grouponDisNum 2, curUseCount 3, price
                                    // 1000 and grouponCalcAmt 1800 adds min(2000, 1800) = 1800.
                                    // The line then drops to 0 and one voucher carries on to the
                                    // next line.
                                    long useNum = (long) Math.ceil(goodsDisDetail.getGrouponDisNum());
                                    //可以使用的固定价产品数量
                                    if (goodsDisDetail.getGrouponDisNum() > 0) {
                                        if (useNum <= curUseCount) {
                                            if (goodsDisDetail.isPackageGoods()) {
                                                //套餐商品按券面值计算
                                                groupConfigAmt += groupPayDetail.getFaceValue() * useNum;
                                            } else {
                                                groupConfigAmt += Math.min(goodsDisDetail.getGoodsPrice() * useNum
                                                    , goodsDisDetail.getGrouponCalcAmt());
                                            }
                                            // 减少固定价可抵扣数量
                                            goodsDisDetail.setGrouponDisNum(goodsDisDetail.getGrouponDisNum() -
                                                useNum);
                                            // 减少当前可抵扣固定价商品数量
                                            curUseCount -= useNum;
                                        } else {
                                            // Fewer vouchers than the line's remaining quantity:
                                            // only curUseCount units are counted. Example:
                                            // quantity 3, curUseCount 2, price 1000 adds 2000 and
                                            // leaves quantity 1; no min against grouponCalcAmt is
                                            // taken here.
                                            groupConfigAmt += (goodsDisDetail.isPackageGoods() ?
                                                groupPayDetail.getFaceValue() : goodsDisDetail.getGoodsPrice()) * curUseCount;
                                            // 减少固定价可抵扣数量
                                            goodsDisDetail.setGrouponDisNum(goodsDisDetail.getGrouponDisNum() -
                                                curUseCount);
                                            // 减少当前可抵扣固定价商品数量
                                            curUseCount = 0;
                                        }
                                    }
                                }
                            }
                        } else {
                            // No order lines for this goods id, so the bound is 0. calcDetail
                            // still runs and records a zero deduction for the detail.
                            groupConfigAmt = 0;
                            LogUtil.info("goodsDetailList is null");
                        }
                    } else {
                        //非固定价格使用的，直接使用抵扣金额即可
                        groupConfigAmt = groupPayDetail.getFaceValue() * groupPayDetail.getCashierDiscountNum();
                    }
                    //固定价金额,非固定价金额,总金额均减去相对应的
                    calcDetail(info, groupPayRequireData, curGoodsMap, groupPayDetail, groupConfigAmt, true,
                        initGoodsMap);
                }
            }
        }
        orderDisCalcRspData.setGrouponCalcInfo(info);
    }

    /**
     * 计算一份团购券的张数，和抵扣金额
     *
     * @param info
     * @param groupPayDetail 团购券明细
     * @param maxAmt         本张券可抵扣金额
     */
    public static void calcDetail(GrouponCalcInfo info, GroupPayRequireData groupPayRequireData,
                                  Map<Long, List<ItemDisDetailData>> curGoodsMap, GroupPayDetail groupPayDetail,
                                  long maxAmt, boolean comeFromGroupDis,
                                  Map<Long, List<ItemDisDetailData>> initGoodsMap) {
        // These snapshots are taken before the pools change; the differences after the change give
        // this detail's deduction and the fixed and non-fixed shares.
        long baseDisAmt = info.getCurDisAmt();
        //备份固定价交易金额
        long baseFixAmt = info.getCurFixedAmt();
        //备份非固定价交易金额
        long baseNonFixAmt = info.getCurNonFixedAmt();
        //抵扣规则，判断是按固定价还是非固定价计算
        info.setGrouponConfig(groupPayRequireData.isFixGoodsCanDis(), groupPayRequireData.isCanOverDis());
        // Fixed-price amount is consumed first, and any excess spills into non-fixed. Example:
        // maxAmt 5000, fixed 3000, non-fixed 4000 leaves fixed 0 and non-fixed 2000. With maxAmt
        // 2000, fixed becomes 1000 and non-fixed is untouched.
        if(info.isFixGoodsCanDis()) {
            long nonFixAmt = maxAmt - info.getCurFixedAmt();
            long newFixAmt = maxAmt >= info.getCurFixedAmt() ? 0 : info.getCurFixedAmt() - maxAmt;
            info.setCurFixedAmt(newFixAmt);
            //固定价都不够的情况下，非固定价也要减去对应的金额
            if(nonFixAmt > 0) {
                long newNonFixAmt = nonFixAmt >= info.getCurNonFixedAmt() ? 0 : info.getCurNonFixedAmt() - nonFixAmt;
                info.setCurNonFixedAmt(newNonFixAmt);
            }
        } else {
            // Fixed-price goods are excluded for this type, so only the non-fixed pool is reduced,
            // never below 0.
            info.setCurNonFixedAmt(maxAmt >= info.getCurNonFixedAmt() ? 0 : info.getCurNonFixedAmt() - maxAmt);
        }
        //修改抵扣的金额
        groupPayDetail.setCashierDiscountAmt(baseDisAmt - info.getCurDisAmt());
        //获取变化的金额
        long deltaFixedAmt = baseFixAmt - info.getCurFixedAmt();
        long deltaNonFixedAmt = baseNonFixAmt - info.getCurNonFixedAmt();
        //总的剩余金额也要相对应的修改
        info.setFixedAmt(info.getFixedAmt() - deltaFixedAmt);
        info.setNonFixedAmt(info.getNonFixedAmt() - deltaNonFixedAmt);
        // Spreads the fixed and non-fixed deltas greedily over the scoped lines in map iteration
        // order. Example: a fixed delta of 1500 over fixed lines of 1000 and 800 leaves them at 0
        // and 300. With an empty scope map, no line amount is reduced here.
        if (CollectionUtil.isNotEmpty(curGoodsMap.keySet())) {
            //调整单个商品的固定价和非固定价
            Iterator<Long> goodsIterator = curGoodsMap.keySet().iterator();
            long remainFixPayAmt = deltaFixedAmt;
            long remainNotFixPayAmt = deltaNonFixedAmt;
            while (goodsIterator.hasNext()) {
                Long goodsId = goodsIterator.next();
                List<ItemDisDetailData> goodsDisDetailList = curGoodsMap.get(goodsId);
                if (CollectionUtil.isNotEmpty(goodsDisDetailList)) {
                    for (ItemDisDetailData goodsDisDetail : goodsDisDetailList) {
                        long goodsGrouponCalcAmt = goodsDisDetail.getGrouponCalcAmt();
                        //只要有固定价交易金额 优先计算
                        if (goodsDisDetail.isFixedPriceGoods() && remainFixPayAmt > 0) {
                            //使用固定价商品抵扣
                            goodsDisDetail.setGrouponCalcAmt(goodsGrouponCalcAmt - Math.min(remainFixPayAmt,
                                goodsGrouponCalcAmt));
                            // Uses the line amount read before the update, so the remainder drops
                            // by exactly what this line absorbed.
                            remainFixPayAmt = remainFixPayAmt > goodsGrouponCalcAmt ? (remainFixPayAmt -
                                goodsGrouponCalcAmt) : 0;
                        } else if (!goodsDisDetail.isFixedPriceGoods() && remainNotFixPayAmt > 0) {
                            //使用非固定价商品抵扣
                            goodsDisDetail.setGrouponCalcAmt(goodsGrouponCalcAmt - Math.min(remainNotFixPayAmt,
                                goodsGrouponCalcAmt));
                            remainNotFixPayAmt = remainNotFixPayAmt > goodsGrouponCalcAmt ? (remainNotFixPayAmt -
                                goodsGrouponCalcAmt) : 0;
                        }
                    }
                }
            }
        }
        // Only this path spreads the amount across goods pay amounts; callers passing false get
        // just the pool and line adjustments.
        if(comeFromGroupDis) {
            //分摊金额
            List<ItemDisDetailData> goodsInfoList = new ArrayList<ItemDisDetailData>();
            // An empty scope map means the voucher applies to all goods, so the spread covers
            // every line in the initial map.
            if(CollectionUtil.isEmpty(curGoodsMap)) {
                for(List<ItemDisDetailData> list : initGoodsMap.values()) {
                    goodsInfoList.addAll(list);
                }
            } else {
                for(List<ItemDisDetailData> list : curGoodsMap.values()) {
                    goodsInfoList.addAll(list);
                }
            }
            // Example: 2 vouchers with actualReceipts 3000 each and a deduction of 8000 leave 8000
            // - 6000 = 2000 to spread. The value is negative when receipts exceed the deduction.
            long groupDetailReceipts = groupPayDetail.getCashierDiscountNum() * groupPayDetail.getActualReceipts();
            // 可拆分部分 = 本券抵扣金额 - 券实收
            long splitCanPayAmt = groupPayDetail.getCashierDiscountAmt() - groupDetailReceipts;
            //如果是固定价，则拆分时需要特殊处理，只拆分对应的固定价商品
            if("2".equals(groupPayDetail.getDishGroupType())) {
                // Removing lines from goodsInfoList only alters this local list; the goods maps
                // keep their lines.
                Iterator<ItemDisDetailData> goodsIterator = goodsInfoList.iterator();
                while (goodsIterator.hasNext()) {
                    ItemDisDetailData goodsDisDetail = goodsIterator.next();
                    if(!goodsDisDetail.isFixedPriceGoods()) {
                        //固定价的时候不包含非固定价产品，剔除掉
                        goodsIterator.remove();
                    } else {
                        // A positive notJoinSplitAmt marks a line already set by an earlier
                        // voucher, so it is not overwritten.
                        if(goodsDisDetail.getNotJoinSplitAmt() > 0) {
                            //本条数据已修改，不需要再次修改
                            continue;
                        }
                        //本团购券为固定价，对应的商品固定价，只分摊这个固定价
                        if(goodsDisDetail.isFixedPriceGoods() && goodsDisDetail.getGoodsId() == groupPayDetail.getGoodsId()) {
                            // Example: a line of 3 units with 2 vouchers and actualReceipts 3000
                            // holds back min(3, 2) * 3000 = 6000.
                            goodsDisDetail.setNotJoinSplitAmt(Math.min(goodsDisDetail.getGoodsNumLong(), groupPayDetail.getCashierDiscountNum())
                            * groupPayDetail.getActualReceipts());
                        }
                    }
                }
            }
            // Spreads splitCanPayAmt over the collected lines; fixed-price lines of other goods
            // ids stay in the list as well.
            GoodsPayAmtCalculator.calcPayAmt(goodsInfoList, splitCanPayAmt, false);
        }
        //日志
        LogUtil.info(MessageFormat.format("券类型：{9}，券id：{0},券值：{1}，算前金额：{2}，算后金额：{3}，当前券抵扣总金额：{4}；"
                + "当前券抵扣固价：{5}；当前券抵扣非固价：{6}；固价总余额：{7}；非固价总余额：{8}；"
            , groupPayDetail.getDisId(), maxAmt, baseDisAmt, info.getCurDisAmt(),
            groupPayDetail.getCashierDiscountAmt(), deltaFixedAmt, deltaNonFixedAmt, info.getFixedAmt(),
            info.getNonFixedAmt(), groupPayRequireData.getGroupPayType()));
    }
    
    /**
     * True only for a non-null type whose detailType is not 01, whose useThreshold is non-empty
     * and not 00, and whose threshold amount is positive.
     */
    public static boolean hasThreshold(GroupPayRequireData groupPayRequireData) {
        return null != groupPayRequireData && !"01".equals(groupPayRequireData.getDetailType())
                && StringUtil.isNotEmpty(groupPayRequireData.getUseThreshold())
                && !"00".equals(groupPayRequireData.getUseThreshold())
                && (null != groupPayRequireData.getThresholdAmount() && groupPayRequireData.getThresholdAmount() > 0);
    }
    
    /**
     * Code 02 is also matched by isEveryThreshold; getThresholdBaseAmt checks this method first,
     * so 02 uses the order amount as its base.
     */
    public static boolean isOrderThreshold(GroupPayRequireData groupPayRequireData) {
        return "01".equals(groupPayRequireData.getUseThreshold())
                || "02".equals(groupPayRequireData.getUseThreshold());
    }
    
    public static boolean isEveryThreshold(GroupPayRequireData groupPayRequireData) {
        return "02".equals(groupPayRequireData.getUseThreshold())
                || "04".equals(groupPayRequireData.getUseThreshold());
    }
    
    /**
     * Without a threshold this is always false, so the type is never skipped.
     */
    public static boolean isThresholdNotReach(GroupPayRequireData groupPayRequireData, long calcAmt) {
        return hasThreshold(groupPayRequireData) && (calcAmt < groupPayRequireData.getThresholdAmount());
    }
    
    /**
     * Returns -1 when no count cap applies. Example: a base of 25000 and a threshold of 10000
     * allow 2 vouchers. The divisor is positive because hasThreshold checks it.
     */
    public static long getThresholdMaxCount(GroupPayRequireData groupPayRequireData, long baseCalcAmt) {
        if (!hasThreshold(groupPayRequireData)) {
            return -1;
        }
        if (!isEveryThreshold(groupPayRequireData)) {
            return -1;
        }
        return baseCalcAmt / groupPayRequireData.getThresholdAmount();
    }
    
    /**
     * The first time a disId is seen, its budget is stored as maxCount; later calls return what is
     * left, even when a different type computed another maxCount.
     */
    private long getRemainThresholdCount(GroupPayDetail groupPayDetail, long maxCount, Map<Long,Long> groupPayDetailMaxUseCountMap) {
        if (maxCount < 0) {
            return -1;
        }
        Long actualUseCount = groupPayDetailMaxUseCountMap.get(groupPayDetail.getDisId());
        if (null == actualUseCount) {
            actualUseCount = maxCount;
            groupPayDetailMaxUseCountMap.put(groupPayDetail.getDisId(), actualUseCount);
        }
        return actualUseCount;
    }
    
    /**
     * Order thresholds use the pre-deduction order amount. Per-every thresholds use the type's
     * remaining scope amount, fixed plus non-fixed only when fixed goods can be deducted. Anything
     * else uses the initial base from buildInitGoodsBaseAmtMap.
     */
    public static long getThresholdBaseAmt(GroupPayRequireData groupPayRequireData, GrouponCalcInfo info,
                                           long orderAmt, long detailAmt) {
        if (isOrderThreshold(groupPayRequireData)) {
            return orderAmt;
        } else if (isEveryThreshold(groupPayRequireData)) {
            return groupPayRequireData.isFixGoodsCanDis() ?
                    info.getCurDisAmt() : info.getCurNonFixedAmt();
        }
        return detailAmt;
    }
    
    /**
     * 已弃用，以最后一个参数作为商品基数金额
     * @param groupPayRequireData
     * @param info
     * @param orderAmt
     * @param detailAmt
     * @param dedDetailAmt
     * @return
     */
    @Deprecated
    public static long getThresholdBaseAmt(GroupPayRequireData groupPayRequireData, GrouponCalcInfo info,
                                           long orderAmt, long detailAmt, long dedDetailAmt) {
        // detailAmt is ignored; dedDetailAmt is passed on as the base amount.
        return getThresholdBaseAmt(groupPayRequireData, info, orderAmt, dedDetailAmt);
    }

    /**
     * 组装initGoodsBaseAmt信息
     * @param groupPayRequireDataList
     * @param goodsMap
     * @return
     */
    public static Map<GroupPayRequireData, Long> buildInitGoodsBaseAmtMap(List<GroupPayRequireData> groupPayRequireDataList,
                                                                          Map<Long, List<ItemDisDetailData>> goodsMap) {
        // Null entries get no key, and an empty or null list gives an empty map.
        Map<GroupPayRequireData, Long> groupBaseAmtMap = new HashMap<GroupPayRequireData, Long>();
        if (CollectionUtil.isEmpty(groupPayRequireDataList)) {
            return groupBaseAmtMap;
        }
        for (GroupPayRequireData groupPayRequireData : groupPayRequireDataList) {
            if (null != groupPayRequireData) {
                groupBaseAmtMap.put(groupPayRequireData, getInitGoodsBaseAmt(groupPayRequireData, goodsMap));
            }
        }
        return groupBaseAmtMap;
    }

    /**
     * 获取原始商品基数金额
     * @param groupPayRequireData
     * @param initGoodsMap
     * @return
     */
    public static long getInitGoodsBaseAmt(GroupPayRequireData groupPayRequireData,
                                           Map<Long, List<ItemDisDetailData>> initGoodsMap) {
        // Sums grouponCalcAmt, so getGoodsMap must already have seeded those fields. Example:
        // in-scope fixed 3000 and non-fixed 5000 return 8000 when fixed goods can be deducted, or
        // 5000 otherwise.
        long fixPriceAmt = 0;
        long nonFixPriceAmt = 0;
        //可用商品类型为01时只统计非固价商品
        boolean isNonFixPrice = "01".equals(groupPayRequireData.getOptionalGoodsType());
        //根据可用商品范围，对Map进行过滤
        if (CollectionUtil.isEmpty(groupPayRequireData.getOptionalGoodsIdList())) {
            if (isNonFixPrice) {
                for (List<ItemDisDetailData> entry : initGoodsMap.values()) {
                    if (CollectionUtil.isEmpty(entry)) {
                        continue;
                    }
                    for (ItemDisDetailData disData : entry) {
                        if (!disData.isFixedPriceGoods()) {
                            nonFixPriceAmt += disData.getGrouponCalcAmt();
                        }
                    }
                }
            } else {
                for (List<ItemDisDetailData> entry : initGoodsMap.values()) {
                    if (CollectionUtil.isEmpty(entry)) {
                        continue;
                    }
                    for (ItemDisDetailData disData : entry) {
                        if (disData.isFixedPriceGoods()) {
                            fixPriceAmt += disData.getGrouponCalcAmt();
                        } else {
                            nonFixPriceAmt += disData.getGrouponCalcAmt();
                        }
                    }
                }
            }
        } else {
            //只可用使用旺铺内商品
            boolean isInWangPu = "02".equals(groupPayRequireData.getOptionalGoodsType());
            // With an id list, type 02 counts only the listed ids and every other type counts the
            // unlisted ones. setCalcInfo, by contrast, fills the scope only for 02 and 03.
            for (Map.Entry<Long, List<ItemDisDetailData>> entry : initGoodsMap.entrySet()) {
                boolean toSet;
                if (isInWangPu) {
                    toSet = groupPayRequireData.getOptionalGoodsIdList().contains(entry.getKey());
                } else {
                    toSet = !groupPayRequireData.getOptionalGoodsIdList().contains(entry.getKey());
                }
                if (toSet && !CollectionUtil.isEmpty(entry.getValue())) {
                    for (ItemDisDetailData disData : entry.getValue()) {
                        if (disData.isFixedPriceGoods()) {
                            fixPriceAmt += disData.getGrouponCalcAmt();
                        } else {
                            nonFixPriceAmt += disData.getGrouponCalcAmt();
                        }
                    }
                }
            }
        }
        return groupPayRequireData.isFixGoodsCanDis() ? (nonFixPriceAmt + fixPriceAmt) : nonFixPriceAmt;
    }
    
    /**
     * The 01 filter and the id-list branches clear the current amounts and rebuild them from
     * in-scope lines. The remaining case calls initCurAmt and returns an empty map.
     */
    public static Map<Long, List<ItemDisDetailData>> setCalcInfo(GrouponCalcInfo info,
                                                                       GroupPayRequireData groupPayRequireData,
                                                                       Map<Long, List<ItemDisDetailData>> initGoodsMap) {
        Map<Long, List<ItemDisDetailData>> curGoodsMap = new HashMap<Long, List<ItemDisDetailData>>();
        if (CollectionUtil.isEmpty(groupPayRequireData.getOptionalGoodsIdList())) {
            //可用商品类型为01时，剔除固价商品
            if ("01".equals(groupPayRequireData.getOptionalGoodsType())) {
                info.clearCurAmt();
                //对Map过滤，剔除不合理的条目
                for (Map.Entry<Long, List<ItemDisDetailData>> entry : initGoodsMap.entrySet()) {
                    if (CollectionUtil.isEmpty(entry.getValue())) {
                        continue;
                    }
                    // A new list holds the same line objects, so later changes to grouponCalcAmt
                    // reach the initial map too.
                    List<ItemDisDetailData> nonFixedLines = new ArrayList<ItemDisDetailData>();
                    for (ItemDisDetailData disData : entry.getValue()) {
                        if (!disData.isFixedPriceGoods()) {
                            nonFixedLines.add(disData);
                        }
                    }
                    if (nonFixedLines.isEmpty()) {
                        continue;
                    }
                    curGoodsMap.put(entry.getKey(), nonFixedLines);
                    setCalcInfoAmt(info, new AbstractMap.SimpleEntry<Long,
                        List<ItemDisDetailData>>(entry.getKey(), nonFixedLines));
                }
            } else {
                info.initCurAmt();
            }
        } else {
            info.clearCurAmt();
            if ("02".equals(groupPayRequireData.getOptionalGoodsType())) {
                //可使用旺铺内指定商品
                for (Map.Entry<Long, List<ItemDisDetailData>> entry : initGoodsMap.entrySet()) {
                    if (!groupPayRequireData.getOptionalGoodsIdList().contains(entry.getKey()) ||
                            CollectionUtil.isEmpty(entry.getValue())) {
                        continue;
                    }
                    curGoodsMap.put(entry.getKey(), entry.getValue());
                    setCalcInfoAmt(info, entry);
                }
            } else if ("03".equals(groupPayRequireData.getOptionalGoodsType())) {
                //可使用旺铺外指定商品
                for (Map.Entry<Long, List<ItemDisDetailData>> entry : initGoodsMap.entrySet()) {
                    if (groupPayRequireData.getOptionalGoodsIdList().contains(entry.getKey()) ||
                            CollectionUtil.isEmpty(entry.getValue())) {
                        continue;
                    }
                    curGoodsMap.put(entry.getKey(), entry.getValue());
                    setCalcInfoAmt(info, entry);
                }
            }
        }
        //可用金额不超过总余额
        info.setCurFixedAmt(Math.min(info.getFixedAmt(), info.getCurFixedAmt()));
        info.setCurNonFixedAmt(Math.min(info.getNonFixedAmt(), info.getCurNonFixedAmt()));
        return curGoodsMap;
    }

    /**
     * Adds to the current amounts rather than setting them, so callers clear them first.
     */
    public static void setCalcInfoAmt(GrouponCalcInfo info, Map.Entry<Long, List<ItemDisDetailData>> entry) {
        for (ItemDisDetailData goodsData : entry.getValue()) {
            if (goodsData.isFixedPriceGoods()) {
                info.setCurFixedAmt(info.getCurFixedAmt() + goodsData.getGrouponCalcAmt());
            } else {
                info.setCurNonFixedAmt(info.getCurNonFixedAmt() + goodsData.getGrouponCalcAmt());
            }
        }
    }

    /**
     * 获取按商品id分组的商品Map
     *
     * @param orderDisCalcRspData
     * @return
     */
    public static Map<Long, List<ItemDisDetailData>> getGoodsMap(OrderDisCalcRspData orderDisCalcRspData) {
        // Writes onto each line: grouponCalcAmt starts at the current pay amount, and
        // grouponDisNum at the goods number rounded up (1.5 becomes 2). Special-charge lines are
        // left out. Lines with the same goods id share one list in input order.
        Map<Long, List<ItemDisDetailData>> goodsMap = new HashMap<Long, List<ItemDisDetailData>>();
        if (!CollectionUtil.isEmpty(orderDisCalcRspData.getDetailDataList())) {
            for (ItemDisDetailData itemDisDetailData : orderDisCalcRspData.getDetailDataList()) {
                //1. 特殊收费商品不参与计算
                if (itemDisDetailData.isSpecialChargeGoods()) {
                    continue;
                }
                //2. 设置金额和张数
                itemDisDetailData.setGrouponCalcAmt(itemDisDetailData.getCurrentGoodsPayAmt());
                itemDisDetailData.setGrouponDisNum((long) Math.ceil(itemDisDetailData.getGoodsNumber()));
                if (goodsMap.containsKey(itemDisDetailData.getGoodsId())) {
                    goodsMap.get(itemDisDetailData.getGoodsId()).add(itemDisDetailData);
                } else {
                    List<ItemDisDetailData> goodsList = new ArrayList<ItemDisDetailData>();
                    goodsList.add(itemDisDetailData);
                    goodsMap.put(itemDisDetailData.getGoodsId(), goodsList);
                }
            }
        }
        return goodsMap;
    }

    /**
     * Same grouping as getGoodsMap, but the lines' groupon fields are not reset.
     */
    public static Map<Long, List<ItemDisDetailData>> getGoodsMap4Init(OrderDisCalcRspData orderDisCalcRspData) {
        Map<Long, List<ItemDisDetailData>> goodsMap = new HashMap<Long, List<ItemDisDetailData>>();
        if (!CollectionUtil.isEmpty(orderDisCalcRspData.getDetailDataList())) {
            for (ItemDisDetailData itemDisDetailData : orderDisCalcRspData.getDetailDataList()) {
                //1. 特殊收费商品不参与计算
                if (itemDisDetailData.isSpecialChargeGoods()) {
                    continue;
                }
                if (goodsMap.containsKey(itemDisDetailData.getGoodsId())) {
                    goodsMap.get(itemDisDetailData.getGoodsId()).add(itemDisDetailData);
                } else {
                    List<ItemDisDetailData> goodsList = new ArrayList<ItemDisDetailData>();
                    goodsList.add(itemDisDetailData);
                    goodsMap.put(itemDisDetailData.getGoodsId(), goodsList);
                }
            }
        }
        return goodsMap;
    }

    /**
     * 构建返回的抵扣数据
     */
    private void constructDisData(OrderDisReqData reqData, OrderDisCalcRspData orderDisCalcRspData) {
        //1.构建返回数据
        GroupPayDisData disData = new GroupPayDisData();
        // Walks every requested type, including ones skipped for an unmet threshold; their details
        // were given a count of 0 and keep the cashierDiscountAmt of 0 that OrderDisService set.
        List<GroupPayDisInfo> groupPayDisInfoList = new ArrayList<GroupPayDisInfo>();
        long groupPayDisAmt = 0;
        // Face total uses the counts as capped during calculation (0 for skipped vouchers), so it
        // can be less than the vouchers requested.
        long totalFaceAmt = 0;
        for (GroupPayRequireData groupPayRequireData : reqData.getUserRequireDisData().getGroupPayList()) {
            GroupPayDisInfo groupPayDisInfo = new GroupPayDisInfo();
            groupPayDisInfo.setGroupPayType(groupPayRequireData.getGroupPayType());
            groupPayDisInfo.setGroupPayName(groupPayRequireData.getGroupPayName());
            long disAmt = 0;
            if (CollectionUtil.isNotEmpty(groupPayRequireData.getGroupPayInfoList())) {
                for (GroupPayDetail groupPayDetail : groupPayRequireData.getGroupPayInfoList()) {
                    disAmt = disAmt + groupPayDetail.getCashierDiscountAmt();
                    totalFaceAmt += groupPayDetail.getFaceValue() * groupPayDetail.getCashierDiscountNum();
                }
            }
            groupPayDisInfo.setTotalDisAmt(disAmt);
            groupPayDisInfo.setGroupPayDetailList(groupPayRequireData.getGroupPayInfoList());
            groupPayDisInfoList.add(groupPayDisInfo);
            groupPayDisAmt += groupPayDisInfo.getTotalDisAmt();
        }
        disData.setGroupDisAmt(groupPayDisAmt);
        disData.setTotalFaceAmt(totalFaceAmt);
        disData.setGroupPayDisList(groupPayDisInfoList);
        orderDisCalcRspData.setGroupPayDisData(disData);
    }
}
