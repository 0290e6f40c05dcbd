/*
 * Works out, for the groupon vouchers attached to an order, how many tickets of each can still be
 * applied and whether the cashier's entered counts fit what the order can absorb. Both public
 * entry points first get goods amounts from OrderDisService.calcGoodsPayAmt4GroupPay, in "init" or
 * "check" mode, and then read the request's group pay list. initGrouponInfo writes each detail's
 * available count, amount, state and reason. checkGroupPayDis walks the entered tickets one by
 * one, using up the remaining amount held in a GrouponCalcInfo. The user-selected ticket is
 * evaluated last. Both paths change the GroupPayDetail objects in the request in place.
 */
package com.talvatia.saas.order.client.service;

import com.talvatia.saas.order.client.data.GroupPayDetail;
import com.talvatia.saas.order.client.data.GroupPayDisInfo;
import com.talvatia.saas.order.client.data.req.GroupPayRequireData;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.groupon.CheckGrouponDisResp;
import com.talvatia.saas.order.client.groupon.GrouponCalcInfo;
import com.talvatia.saas.order.client.groupon.GrouponDisCalculator;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.service.calculator.LimitDisTypeIniter;
import com.talvatia.saas.order.client.service.calculator.OrderDisRspDataIniter;
import com.talvatia.saas.order.client.util.CollectionUtil;
import com.talvatia.saas.order.client.util.DateUtils;
import com.talvatia.saas.order.client.util.LogUtil;
import com.talvatia.saas.order.client.util.MathUtil;
import com.talvatia.saas.order.client.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupPayService {
    private OrderDisRspDataIniter orderDisRspDataIniter = new OrderDisRspDataIniter();
    private LimitDisTypeIniter limitDisTypeIniter = new LimitDisTypeIniter();
    /**
     * Supplies the goods and amount breakdown that both entry points start from.
     */
    private OrderDisService orderDisService = new OrderDisService();

    /**
     * The goods amounts are computed even when the request has no vouchers. The per-group list is
     * returned only when a non-empty group pay list exists, and an empty list otherwise.
     */
    public List<GroupPayDisInfo> initGrouponInfo(OrderDisReqData orderDisReqData) {
        LogUtil.error("initGrouponInfo orderDisReqData:", orderDisReqData);
        // In "init" mode the response's GrouponCalcInfo supplies disAmt and nonFixedAmt, which
        // bound the available amount of every ticket below.
        OrderDisCalcRspData rsp = orderDisService.calcGoodsPayAmt4GroupPay(orderDisReqData, "init");
        // 处理团购信息
        if (orderDisReqData.getUserRequireDisData() != null
                && !CollectionUtil.isEmpty(orderDisReqData.getUserRequireDisData().getGroupPayList())) {
            // The returned list holds the same detail lists that initGrouponDisCount has just
            // filled in.
            List<GroupPayDisInfo> groupPayDisList = this.initGrouponDisCount(orderDisReqData, rsp);
            LogUtil.error("initGrouponInfo groupPayDisList:", groupPayDisList);
            return groupPayDisList;
        }

        return new ArrayList<GroupPayDisInfo>();
    }

    /**
     * Unlike the init path, this reads the user data's group pay list without a null guard, so
     * callers must supply one.
     */
    public CheckGrouponDisResp checkGroupPayDis(OrderDisReqData orderDisReqData) {
        LogUtil.info("checkGroupPayDis orderDisReqData:", orderDisReqData);

        // 计算商品金额信息
        OrderDisCalcRspData rsp = orderDisService.calcGoodsPayAmt4GroupPay(orderDisReqData, "check");

        // 校验团购是否超使用限制
        return checkGrouponOverDis(orderDisReqData, rsp);

    }

    /**
     * <pre>
     * 初始化团购券可用信息
     * 1、计算可用金额及张数<br>
     * 2、校验使用门槛
     * </pre>
     *
     * @param orderDisReqData
     * @param rsp
     * @return
     */
    private List<GroupPayDisInfo> initGrouponDisCount(OrderDisReqData orderDisReqData, OrderDisCalcRspData rsp) {
        // 先计算每个同id优惠券信息在其他团购券下使用总数量
        Map<Long, Long> sumMap = new HashMap<>();
        // This first pass must finish before any detail is recalculated. It totals the entered
        // counts per disId across every group, so a limit on one disId takes account of tickets
        // entered in other groups too.
        for (GroupPayRequireData data : orderDisReqData.getUserRequireDisData().getGroupPayList()) {
            if (null == data || !CollectionUtil.isNotEmpty(data.getGroupPayInfoList())) {
                continue;
            }
            for (GroupPayDetail detail : data.getGroupPayInfoList()) {
                if (sumMap.containsKey(detail.getDisId())) {
                    sumMap.put(detail.getDisId(), sumMap.get(detail.getDisId()) + detail.getCashierDiscountNum());
                } else {
                    sumMap.put(detail.getDisId(), detail.getCashierDiscountNum());
                }
            }
        }

        for (GroupPayRequireData data : orderDisReqData.getUserRequireDisData().getGroupPayList()) {
            if (null == data || !CollectionUtil.isNotEmpty(data.getGroupPayInfoList())) {
                continue;
            }
            for (GroupPayDetail detail : data.getGroupPayInfoList()) {
                // 已录入张数的券不重新计算
                if (detail.getCashierDiscountNum() > 0L) {
                    continue;
                }
                // 存在按指定商品使用情况下，商品金额限制是指定商品的总金额
                long goodsAmt;
                // Set when at least one goods entry matched the filter and had items. This lets
                // checkGoodsApplicable tell matched goods that sum to zero apart from no match at
                // all.
                boolean useGoods = false;
                if (CollectionUtil.isNotEmpty(data.getOptionalGoodsIdList())) {
                    // The map is keyed by goods id; each value lists item rows whose
                    // grouponCalcAmt values are summed.
                    Map<Long, List<ItemDisDetailData>> goodsMap = GrouponDisCalculator.getGoodsMap4Init(rsp);
                    // For "02", only goods whose id is in the optional list count toward goodsAmt.
                    if ("02".equals(data.getOptionalGoodsType())) {
                        goodsAmt = 0L;
                        // 指定商品使用，计算指定商品的总金额
                        for (Map.Entry<Long, List<ItemDisDetailData>> entry : goodsMap.entrySet()) {
                            if (!data.getOptionalGoodsIdList().contains(entry.getKey())) {
                                continue;
                            }
                            if (CollectionUtil.isEmpty(entry.getValue())) {
                                continue;
                            }
                            for (ItemDisDetailData item : entry.getValue()) {
                                goodsAmt += item.getGrouponCalcAmt();
                            }
                            useGoods = true;
                        }
                    } else if ("03".equals(data.getOptionalGoodsType())) {
                        // For "03" the filter is inverted: every goods entry except those in the
                        // list counts.
                        goodsAmt = 0L;
                        // 指定商品不可用，计算指定商品外的金额总和
                        for (Map.Entry<Long, List<ItemDisDetailData>> entry : goodsMap.entrySet()) {
                            if (data.getOptionalGoodsIdList().contains(entry.getKey())) {
                                continue;
                            }
                            if (CollectionUtil.isEmpty(entry.getValue())) {
                                continue;
                            }
                            for (ItemDisDetailData item : entry.getValue()) {
                                goodsAmt += item.getGrouponCalcAmt();
                            }
                            useGoods = true;
                        }
                    } else {
                        // Any other type that still carries a goods list leaves goodsAmt at zero,
                        // and useGoods stays false.
                        goodsAmt = 0L;
                    }
                    // The filtered sum can never exceed the order's discountable amount. For
                    // example, matched goods of 3000 with disAmt 2500 give goodsAmt 2500.
                    goodsAmt = Math.min(rsp.getGrouponCalcInfo().getDisAmt(), goodsAmt);
                } else {
                    // Without a goods list, the pool depends on the group's fixed-price flag: the
                    // whole discountable amount, or only the non-fixed part.
                    goodsAmt = data.isFixGoodsCanDis() ? rsp.getGrouponCalcInfo().getDisAmt() : rsp.getGrouponCalcInfo().getNonFixedAmt();
                }
                /**
                 * 适用商品校验，商品是否存在及金额是否满足使用
                 */
                if (!this.checkGoodsApplicable(rsp, data, detail, goodsAmt, useGoods)) {
                    // On failure, checkGoodsApplicable has already zeroed the detail and recorded
                    // the reason.
                    continue;
                }
                // 计算使用门槛的基数
                long baseAmt = calcThresholdBaseAmt(orderDisReqData, rsp, data, goodsAmt);
                // 校验使用门槛
                if (GrouponDisCalculator.isThresholdNotReach(data, baseAmt)) {
                    // An unmet threshold makes the ticket unusable outright, with zero count and
                    // amount, before any count is computed.
                    LogUtil.info(MessageFormat.format("initGrouponDisCount 使用门槛未达不可用，券类型：{0}，门槛基数：{1}，门槛金额：{2}", data.getGroupPayType(),
                            baseAmt, data.getThresholdAmount()));
                    detail.setAvailableMaxDisAmt(0L);
                    detail.setAvailableDisCount(0L);
                    detail.setAvailable(false);
                    setLimitUseReason(detail,
                            GrouponDisCalculator.isOrderThreshold(data) ? "800026" : "800027",
                            GrouponDisCalculator.isOrderThreshold(data) ? "订单金额未达使用门槛" : "适用商品金额未达使用门槛");
                    continue;// 校验使用门槛
                }
                // 计算可用张数
                long availableCount = getAvailableDisCount(goodsAmt, detail.getFaceValue(), data.isCanOverDis());
                // Becomes true only when tickets entered elsewhere for this disId already meet the
                // per-order limit. It drives the reason chosen at the end.
                boolean limitNumReached = false;
                // 限制张数
                if (detail.getLimitNum() > 0L) {
                    LogUtil.info("initGrouponDisCount 限制张数重算价格和张数");
                    // Example: limit 3 and computed count 5 gives 3. If sumMap already holds 2 for
                    // this disId, then 2+3>3, so the count drops to 1 and limitNumReached stays
                    // false.
                    availableCount = Math.min(detail.getLimitNum(), availableCount);
                    // 在使用张数大于限制张数则排除已使用的张数
                    if (sumMap.containsKey(detail.getDisId())) {
                        Long sum = sumMap.get(detail.getDisId());
                        if (sum + availableCount > detail.getLimitNum()) {
                            availableCount = Math.max(0L, detail.getLimitNum() - sum);
                        }
                        // This detail's own entered count is zero, or it would have been skipped
                        // above, so sum counts only tickets entered elsewhere.
                        limitNumReached = sum >= detail.getLimitNum();
                    }
                    // 重新计算限制张数后的可用金额
                    goodsAmt = Math.min(goodsAmt, detail.getFaceValue() * availableCount);
                }
                // 是否达使用张数门槛
                long maxUseCount = GrouponDisCalculator.getThresholdMaxCount(data, baseAmt);
                // A negative maxUseCount means no per-amount count cap applies; checkThresholdOver
                // reads it the same way.
                boolean overThreshold = false;
                if (maxUseCount >= 0L) {
                    // Uses the entered counts for every disId in this group. Example: cap 4 with 3
                    // used leaves 1, so a computed count of 2 is cut to 1 and the amount to one
                    // face value.
                    long usedCount = sumUsedNumByGrouponDisIds(data, sumMap);
                    long surplusCount = maxUseCount - usedCount;
                    overThreshold = surplusCount <= 0;
                    if (surplusCount < availableCount) {
                        LogUtil.info(MessageFormat.format("initGrouponDisCount 每满额门槛限制张数，券id：{0}，门槛上限：{1}，已用：{2}，剩余额度：{3}",
                                detail.getDisId(), maxUseCount, usedCount, surplusCount));
                        // Clamped so an exceeded cap gives zero tickets rather than a negative
                        // count.
                        availableCount = Math.max(surplusCount, 0L);
                        // 重新计算限制张数后的可用金额
                        goodsAmt = Math.min(goodsAmt, detail.getFaceValue() * availableCount);
                    }
                }
                // These values are written on the caller's detail object, which constructDisData
                // hands back.
                detail.setAvailableMaxDisAmt(goodsAmt);
                detail.setAvailableDisCount(availableCount);
                // The helper returns true when the ticket is unusable, hence the negation. Its
                // time and date rules may also set a reason.
                detail.setAvailable(!setGrouponAvailableState(orderDisReqData, data, detail));
                // These two cases override the time-based state. If the count is zero for any
                // other reason, availability stays as the time rules left it.
                if (availableCount <= 0L && limitNumReached) {
                    detail.setAvailable(false);
                    setLimitUseReason(detail, "800032", "已达单笔订单限制张数");
                } else if (availableCount <= 0L && overThreshold) {
                    detail.setAvailable(false);
                    if (GrouponDisCalculator.isOrderThreshold(data)) {
                        setLimitUseReason(detail, "800028",
                                MessageFormat.format("使用张数超过使用门槛，订单金额每满{0}元可使用1张",
                                        MathUtil.fen2Yuan(data.getThresholdAmount().longValue())));
                    } else {
                        setLimitUseReason(detail, "800029",
                                MessageFormat.format("使用张数超过使用门槛，适用商品金额每满{0}元可使用1张",
                                        MathUtil.fen2Yuan(data.getThresholdAmount().longValue())));
                    }
                }
            }
        }
        // 构造返回的数据结构
        return constructDisData(orderDisReqData);
    }

    /**
     * <pre>
     * 校验团购是否超使用
     *  1、校验每组券的使用门槛及使用张数
     *  2、按张计算每张券的优惠，校验剩余可优惠金额是否足够使用
     *  3、再单独校验用户选中的券
     * </pre>
     *
     * @param requestData 团购券入参
     * @param calcRsp     商品金额信息
     * @return 校验结果
     */
    private CheckGrouponDisResp checkGrouponOverDis(OrderDisReqData requestData, OrderDisCalcRspData calcRsp) {
        // 团购计算信息（固价商品总金额、固价外优惠金额）
        GrouponCalcInfo calcInfo = new GrouponCalcInfo(calcRsp.getFixedPriceTotalAmt(), calcRsp.getCurrentDisAmtOutFixed());
        // 团购的商品信息组装（用于每次计算使用）
        Map<Long, List<ItemDisDetailData>> itemMap = GrouponDisCalculator.getGoodsMap(calcRsp);
        // 初始可优惠金额
        long disAmt = calcInfo.getDisAmt();
        // 存在指定商品使用的券，计算该门槛金额基数
        Map<GroupPayRequireData, Long> grouponMap = GrouponDisCalculator
            .buildInitGoodsBaseAmtMap(requestData.getUserRequireDisData().getGroupPayList(), itemMap);
        // 记录当前订单下每张券选择的使用张数
        Map<Long, Long> enteredNumMap = this.buildEnteredCountMap(requestData);
        // 记录用户选中券所在的券组
        GroupPayRequireData lastCalcGroup = null;
        // 记录用户选中的券
        GroupPayDetail lastCalcDetail = null;
        // 遍历团购券
        for (GroupPayRequireData require : requestData.getUserRequireDisData().getGroupPayList()) {
            // Groups with no details take part in neither the threshold check nor the ticket walk.
            if (!CollectionUtil.isNotEmpty(require.getGroupPayInfoList())) {
                continue;
            }
            // 重新设置计算信息
            calcInfo.setGrouponConfig(require.isFixGoodsCanDis(), require.isCanOverDis());
            // 每组券计算时根据当前是否固价可用、能否超使用规则设定计算金额
            Map<Long, List<ItemDisDetailData>> itemMap4Calc = GrouponDisCalculator.setCalcInfo(calcInfo, require, itemMap);
            // 校验使用门槛基数
            long thresholdBaseAmt = GrouponDisCalculator.getThresholdBaseAmt(require, calcInfo, disAmt, grouponMap.get(require).longValue());
            // 校验使用门槛
            CheckGrouponDisResp checkThresholdResp = checkThresholdOver(require, thresholdBaseAmt, enteredNumMap);
            // The first group that fails its threshold ends the whole check before any later
            // group's tickets use up the shared calcInfo.
            if (checkThresholdResp != null) {
                return checkThresholdResp;
            }
            // 遍历单个团购券选取个数（除用户选中项）
            for (GroupPayDetail detail : require.getGroupPayInfoList()) {
                // If several details are selected, the last one seen becomes the one checked
                // separately at the end.
                if (detail.isSelected()) {
                    lastCalcGroup = require;
                    lastCalcDetail = detail;
                }
                // calcInfo carries the remaining amounts across groups, so tickets in later groups
                // see what earlier ones used. A selected detail is walked here with one ticket
                // fewer.
                if (this.calcOver(calcInfo, require, detail, itemMap4Calc, false)) {
                    return new CheckGrouponDisResp(true);
                }
            }
        }
        // 校验用户选中项
        if (null != lastCalcDetail && null != lastCalcGroup) {
            // 重新设置计算信息
            calcInfo.setGrouponConfig(lastCalcGroup.isFixGoodsCanDis(), lastCalcGroup.isCanOverDis());
            // 生成每张券的计算金额
            Map<Long, List<ItemDisDetailData>> itemMap4Calc = GrouponDisCalculator.setCalcInfo(calcInfo, lastCalcGroup, itemMap);
            // The selected ticket is tested alone after every other entered ticket has used its
            // share. itemMap4Calc is rebuilt from its own group's settings, since the loop left
            // calcInfo configured for the last group.
            if (this.calcOver(calcInfo, lastCalcGroup, lastCalcDetail, itemMap4Calc, true)) {
                return new CheckGrouponDisResp(true);
            }
        }
        // 表明此时能下单，组装选中券组的提示信息
        CheckGrouponDisResp resp = new CheckGrouponDisResp(false);
        // With no selected ticket, the pass result carries no code, description or amounts.
        if (null == lastCalcGroup) {
            return resp;
        }
        // 组装提示语
        long sumAmt = 0L, sumDis = 0L;
        if (CollectionUtil.isNotEmpty(lastCalcGroup.getGroupPayInfoList())) {
            for (GroupPayDetail d : lastCalcGroup.getGroupPayInfoList()) {
                // sumAmt is face value times entered count. sumDis reads cashierDiscountAmt as
                // calcOver left it, so it reflects the totals added up during this check.
                sumAmt += (d.getFaceValue() * d.getCashierDiscountNum());
                sumDis += d.getCashierDiscountAmt();
            }
        }
        // Amounts are kept in fen and shown in yuan through fen2Yuan. The code chosen below picks
        // the rest of the message.
        StringBuilder sb = new StringBuilder(
                MessageFormat.format("当前实收金额为{0}元，券面值为{1}元，", "" + MathUtil.fen2Yuan(calcRsp.getOrderPayAmt()), "" + MathUtil.fen2Yuan(sumAmt)));
        resp.setOrderPayAmt(calcRsp.getOrderPayAmt());
        resp.setGrouponAmt(sumAmt);
        resp.setMaxDisAmt(sumDis);
        // The optional goods type is tested before the fixed-price flag, so "02" and "03" groups
        // never get the fixed-price wording.
        if ("02".equals(lastCalcGroup.getOptionalGoodsType())) {
            resp.setCode("800010");
            sb.append("指定商品可用券最多可抵扣" + MathUtil.fen2Yuan(sumDis) + "元");
        } else if ("03".equals(lastCalcGroup.getOptionalGoodsType())) {
            resp.setCode("800011");
            sb.append("排除不可用商品后最多可抵扣" + MathUtil.fen2Yuan(sumDis) + "元");
        } else if (lastCalcGroup.isFixGoodsCanDis()) {
            resp.setCode("800012");
            sb.append("最多可抵扣" + MathUtil.fen2Yuan(sumDis) + "元");
        } else {
            resp.setCode("800013");
            // Only the branch that excludes fixed-price goods reports the fixed-price total, which
            // it also quotes in the message.
            resp.setFixedPriceAmt(calcRsp.getFixedPriceTotalAmt());
            sb.append(MessageFormat.format("含固价商品金额{0}元，排除固价后最多可抵扣{1}元", "" + MathUtil.fen2Yuan(calcRsp.getFixedPriceTotalAmt()),
                "" + MathUtil.fen2Yuan(sumDis)));
        }
        resp.setDesc(sb.toString());
        return resp;
    }

    /**
     * Returns true as soon as the remaining amount cannot take another ticket of this detail.
     * Otherwise it applies each ticket through calcDetail, which reduces the remaining amounts in
     * calcInfo.
     */
    private boolean calcOver(GrouponCalcInfo calcInfo, GroupPayRequireData require, GroupPayDetail detail,
            Map<Long, List<ItemDisDetailData>> itemMap4Calc, boolean isUserSelect) {
        boolean isSelected = detail.isSelected();
        long calcNum = detail.getCashierDiscountNum();
        // 选中减1张
        if (isSelected) {
            // The selected ticket is held back from the general pass and handled in the final
            // separate pass.
            calcNum = calcNum - 1;
        }
        // 用户选中，就考虑一张
        if (isUserSelect) {
            // In that final pass exactly one ticket is evaluated, whatever count was entered.
            calcNum = 1;
        }
        // 遍历单个团购券张数
        for (long i = 0; i < calcNum; i++) {
            // 每张券的面额
            long detailPayAmt = detail.getFaceValue();
            // 校验当前用券类型下是否已用完优惠
            if (this.checkOver(calcInfo, detailPayAmt)) {
                return true;
            }
            // The value before calcDetail is added to what calcDetail leaves in
            // cashierDiscountAmt, so the field ends as a running total over the loop.
            long lastDisAmt = detail.getCashierDiscountAmt();
            // 计算每张团购券优惠
            GrouponDisCalculator.calcDetail(calcInfo, require, itemMap4Calc, detail, detailPayAmt, false, null);
            // 计算每张团购券总优惠
            detail.setCashierDiscountAmt(lastDisAmt + detail.getCashierDiscountAmt());
        }
        return false;
    }

    /**
     * Returns true when another ticket of value payAmt does not fit. The remaining pool is the
     * non-fixed amount unless fixed-price goods may be discounted.
     */
    private boolean checkOver(GrouponCalcInfo calcInfo, long payAmt) {
        // 每张券优惠可用金额
        long availableAmt = calcInfo.getCurNonFixedAmt();
        if (calcInfo.isFixGoodsCanDis()) {
            availableAmt = calcInfo.getCurDisAmt();
        }
        // 该优惠若能超使用，只要有优惠额度即可使用
        // 不能超使用时，判断剩余额度是否足够抵扣整张券面额
        boolean isOver;
        // Example with 800 remaining and face value 1000: with over-use allowed the ticket still
        // fits, since only a remaining amount of 0 or less fails; without it, 800 < 1000 fails.
        if (calcInfo.isCanOverDis()) {
            isOver = availableAmt <= 0;
        } else {
            isOver = availableAmt < payAmt;
        }
        return isOver;
    }

    /**
     * 计算可用张数
     * <ol>
     *     <li>若可超优惠，则向上取整</li>
     *     <li>若不可超优惠，则向下取整</li>
     * </ol>
     *
     * @param disAmt   优惠金额
     * @param payAmt   每张券面额
     * @param canOverDis    是否可超优惠
     * @return 可用张数
     */
    private long getAvailableDisCount(long disAmt, long payAmt, boolean canOverDis) {
        // Example: 2500 at face value 1000 gives ceil(2.5)=3 or floor(2.5)=2. The division is done
        // in double so the rounding direction takes effect.
        return (long) (canOverDis
                // 超优惠，向上取整
                ? Math.ceil(1.0 * disAmt / payAmt)
                // 不可超优惠，向下取整
                : Math.floor(1.0 * disAmt / payAmt));
    }

    /**
     * A null return means the group passes; a non-null response carries the failure code and
     * message.
     */
    private CheckGrouponDisResp checkThresholdOver(GroupPayRequireData require, long baseAmt, Map<Long, Long> enteredNumMap) {
        if (!GrouponDisCalculator.hasThreshold(require)) {
            return null;
        }
        // 有配置使用张数门槛，检验使用张数上限
        long enteredCount = this.sumEnteredNumByDisId(require, enteredNumMap);
        // Below the threshold, the group fails only if tickets were entered for any of its disIds;
        // an empty group passes.
        if (GrouponDisCalculator.isThresholdNotReach(require, baseAmt)) {
            if (enteredCount <= 0L) {
                return null;
            }
            CheckGrouponDisResp checkResp = new CheckGrouponDisResp(true);
            if (GrouponDisCalculator.isOrderThreshold(require)) {
                checkResp.setCode("800026");
                checkResp.setDesc("订单金额未达使用门槛");
            } else {
                checkResp.setCode("800027");
                checkResp.setDesc("适用商品金额未达使用门槛");
            }
            return checkResp;
        }
        // A negative cap means no count limit. Otherwise the entered total across this group's
        // disIds must not exceed it.
        long maxCount = GrouponDisCalculator.getThresholdMaxCount(require, baseAmt);
        if (maxCount < 0L || enteredCount <= maxCount) {
            return null;
        }
        CheckGrouponDisResp checkResp = new CheckGrouponDisResp(true);
        boolean isOrderThreshold = GrouponDisCalculator.isOrderThreshold(require);
        checkResp.setCode(isOrderThreshold ? "800028" : "800029");
        checkResp.setDesc(MessageFormat.format("使用张数超过使用门槛，{0}金额每满{1}元可使用1张",
                isOrderThreshold ? "订单" : "适用商品", MathUtil.fen2Yuan(require.getThresholdAmount().longValue())));
        return checkResp;
    }

    /**
     * Returns false and zeroes the detail when no applicable amount remains; on true the detail is
     * left untouched.
     */
    private boolean checkGoodsApplicable(OrderDisCalcRspData calcRsp, GroupPayRequireData require, GroupPayDetail detail, long goodsAmt,
                                         boolean useGoods) {
        // A positive goodsAmt always passes. So does an order whose whole discountable amount is
        // zero or less, and then no reason is recorded.
        if (goodsAmt > 0L || calcRsp.getGrouponCalcInfo().getDisAmt() <= 0L) {
            return true;
        }
        if ("02".equals(require.getOptionalGoodsType())) {
            // Matching goods were found but summed to zero, so the ticket is still treated as
            // applicable.
            if (useGoods) {
                return true;
            }
            setLimitUseReason(detail, "800019", "指定商品可用，订单商品不可用");
        } else if ("03".equals(require.getOptionalGoodsType())) {
            if (useGoods) {
                return true;
            }
            setLimitUseReason(detail, "800018", "券无适用商品");
        } else if (require.isFixGoodsCanDis()) {
            // With fixed-price goods allowed and no goods list, a zero amount is not a reason to
            // reject.
            return true;
        } else {
            setLimitUseReason(detail, "800025", "订单内全是固价");
        }
        LogUtil.info(MessageFormat.format("initGrouponDisCount 适用商品不满足不可用，券id：{0}，原因码：{1}", detail.getDisId(),
                detail.getLimitUseCode()));
        // The reason code has already been set by the branch above; this only clears the usable
        // amounts.
        detail.setAvailableMaxDisAmt(0L);
        detail.setAvailableDisCount(0L);
        detail.setAvailable(false);
        return false;
    }

    /**
     * 计算门槛的基数，这里主要是根据不同的门槛类型参考不同的基数
     *
     * @return 门槛基数（分）
     */
    private long calcThresholdBaseAmt(OrderDisReqData orderDisReqData, OrderDisCalcRspData calcRsp,
                                      GroupPayRequireData require, long goodsAmt) {
        // Without a threshold the base is unused, so zero is returned.
        if (!GrouponDisCalculator.hasThreshold(require)) {
            return 0L;
        } else {
            GrouponCalcInfo grouponCalcInfo = calcRsp.getGrouponCalcInfo();
            // An order threshold adds the order's discountable amount to the discount recorded on
            // every groupon detail in the request. A goods threshold starts from this group's
            // goodsAmt.
            if (GrouponDisCalculator.isOrderThreshold(require)) {
                // 参考优惠金额
                return grouponCalcInfo.getDisAmt() + sumAllGrouponDisAmt(orderDisReqData);
            } else {
                // 参考商品金额
                return goodsAmt + (GrouponDisCalculator.isEveryThreshold(require)
                        ? sumGrouponDisAmt(require) : sumGrouponDisAmtByDisIds(orderDisReqData, require));
            }
        }
    }

    /**
     * Sums the recorded discount of every detail, in any group, whose disId also appears in the
     * given group.
     */
    private long sumGrouponDisAmtByDisIds(OrderDisReqData orderDisReqData, GroupPayRequireData require) {
        long disAmt = 0L;
        if (null != require && !CollectionUtil.isEmpty(require.getGroupPayInfoList())) {
            // The set of this group's disIds is what picks matching details in other groups.
            Set<Long> disIds = new HashSet<>();
            for (GroupPayDetail detail : require.getGroupPayInfoList()) {
                if (null != detail) {
                    disIds.add(detail.getDisId());
                }
            }
            if (orderDisReqData.getUserRequireDisData() != null
                    && !CollectionUtil.isEmpty(orderDisReqData.getUserRequireDisData().getGroupPayList())) {
                for (GroupPayRequireData data : orderDisReqData.getUserRequireDisData().getGroupPayList()) {
                    if (null == data || !CollectionUtil.isNotEmpty(data.getGroupPayInfoList())) {
                        continue;
                    }
                    for (GroupPayDetail detail : data.getGroupPayInfoList()) {
                        if (null == detail || !disIds.contains(detail.getDisId())) {
                            continue;
                        }
                        disAmt += detail.getCashierDiscountAmt();
                    }
                }
            }
        }
        return disAmt;
    }

    /**
     * Reads the user data's group pay list without a null guard; it is reached only where the
     * caller has already read that list.
     */
    private long sumAllGrouponDisAmt(OrderDisReqData orderDisReqData) {
        // 计算所有的团购券优惠总和
        long disAmt = 0L;
        // Every group contributes, including ones with empty detail lists, which add zero.
        for (GroupPayRequireData data : orderDisReqData.getUserRequireDisData().getGroupPayList()) {
            disAmt += sumGrouponDisAmt(data);
        }
        return disAmt;
    }

    /**
     * Null groups and empty detail lists give zero.
     */
    private long sumGrouponDisAmt(GroupPayRequireData data) {
        long amt = 0L;
        if (null != data && !CollectionUtil.isEmpty(data.getGroupPayInfoList())) {
            for (GroupPayDetail detail : data.getGroupPayInfoList()) {
                amt += detail.getCashierDiscountAmt();
            }
        }
        return amt;
    }

    /**
     * Produces the same per-disId totals as the first loop of initGrouponDisCount, but also skips
     * null details.
     */
    private Map<Long, Long> buildEnteredCountMap(OrderDisReqData orderDisReqData) {
        Map<Long, Long> enteredMap = new HashMap<>();
        for (GroupPayRequireData data : orderDisReqData.getUserRequireDisData().getGroupPayList()) {
            if (null == data || !CollectionUtil.isNotEmpty(data.getGroupPayInfoList())) {
                continue;
            }
            for (GroupPayDetail detail : data.getGroupPayInfoList()) {
                if (null == detail) {
                    continue;
                }
                Long count = enteredMap.get(detail.getDisId());
                // 当前团购券在所有券组数中的总使用张数量
                enteredMap.put(detail.getDisId(), detail.getCashierDiscountNum() + (count == null ? 0L : count));
            }
        }
        return enteredMap;
    }

    private long sumEnteredNumByDisId(GroupPayRequireData require, Map<Long, Long> enteredMap) {
        if (null == require || CollectionUtil.isEmpty(require.getGroupPayInfoList()) || CollectionUtil.isEmpty(enteredMap)) {
            return 0L;
        }
        Set<Long> disIds = new HashSet<>();
        long enterCount = 0L;
        for (GroupPayDetail detail : require.getGroupPayInfoList()) {
            // A disId listed twice in one group is counted once, because the map value already
            // holds its total over all groups.
            if (null == detail || !disIds.add(detail.getDisId())) {
                continue;
            }
            Long count = enteredMap.get(detail.getDisId());
            enterCount += count == null ? 0L : count;
        }
        return enterCount;
    }

    /**
     * Same dedup rule as sumEnteredNumByDisId; it is used on the init path with sumMap.
     */
    private long sumUsedNumByGrouponDisIds(GroupPayRequireData require, Map<Long, Long> usedMap) {
        if (null == require || CollectionUtil.isEmpty(require.getGroupPayInfoList()) || CollectionUtil.isEmpty(usedMap)) {
            return 0L;
        }
        Set<Long> disIds = new HashSet<>();
        long usedCount = 0L;
        for (GroupPayDetail detail : require.getGroupPayInfoList()) {
            if (null == detail || !disIds.add(detail.getDisId())) {
                continue;
            }
            Long count = usedMap.get(detail.getDisId());
            usedCount += count == null ? 0L : count;
        }
        return usedCount;
    }
    /**
     * 描述: 组装本次团购数据结构.
     *
     * @return java.util.List<com.talvatia.saas.order.client.data.GroupPayDisInfo>
     **/
    private List<GroupPayDisInfo> constructDisData(OrderDisReqData orderDisReqData) {

        // One entry per group, in request order, holding the group's detail list whose entries
        // were filled in during initialisation.
        List<GroupPayDisInfo> detailList = new ArrayList<>();
        for (GroupPayRequireData data : orderDisReqData.getUserRequireDisData().getGroupPayList()) {
            GroupPayDisInfo disInfo = new GroupPayDisInfo();
            disInfo.setGroupPayType(data.getGroupPayType());
            disInfo.setGroupPayName(data.getGroupPayName());
            //付款明细
            disInfo.setGroupPayDetailList(data.getGroupPayInfoList());
            detailList.add(disInfo);
        }
        return detailList;
    }

    /**
     * 描述:设置团购可用状态，不可用时返回true
     *
     */
    private boolean setGrouponAvailableState(OrderDisReqData reqData, GroupPayRequireData data, GroupPayDetail detail) {
        // When hasExpire is "0", every later time rule is skipped and the ticket counts as
        // available.
        if ("0".equals(data.getHasExpire())) {
            return false;
        }

        // Checks run in a fixed order and the first failure sets the reason and stops: holiday,
        // weekday, single time window, multiple windows, date range.
        if ("0".equals(data.getIsAvailableHoliday()) && reqData.isHoliday()) {
            LogUtil.info("节假日不可用: " + data.getIsAvailableHoliday() + ",当前时间点：" + DateUtils.getCurrentDate());
            setLimitUseReason(detail, "800030", "节假日不可用");
            return true;
        }

        // An empty weekday setting places no weekday restriction.
        if (StringUtil.isNotEmpty(data.getDayOfWeek())) {
            if (checkWeekCannotUse(data)) {
                //处理当天星期不可用情况
                setLimitUseReason(detail, "800014", "当前星期不可用");
                return true;
            }
        }
        //未配置多时间段时，处理当天时间段不可用情况
        if (StringUtil.isEmpty(data.getEffectiveTime())) {
            //处理当天时间段不可用情况
            if (StringUtil.isNotEmpty(data.getStartHours()) && StringUtil.isNotEmpty(data.getEndHours())) {
                // The single start/end window is checked only when no multi-window effectiveTime
                // is set, so effectiveTime takes precedence.
                if (checkHoursCannotUse(data)) {
                    setLimitUseReason(detail, "800031", "当前时段不可用");
                    return true;
                }
            }
        }
        //处理多时间点情况
        if (StringUtil.isNotEmpty(data.getEffectiveTime())) {
            // DateUtils.checkMoreHoursCannotUse parses the effectiveTime string.
            if (DateUtils.checkMoreHoursCannotUse(data.getEffectiveTime())) {
                LogUtil.info("多段时间点不符合：" + data.getEffectiveTime() + ",当前时间点：" + new Date());
                setLimitUseReason(detail, "800031", "当前时段不可用");
                return true;
            }
        }
        //非永久有效时，判断当前日期是否在有效日期内
        if ("0".equals(data.getIsForever())) {
            // The date range applies only when isForever is "0" and both ends are present; a
            // missing end means no date restriction.
            if (StringUtil.isNotEmpty(data.getStartTm()) && StringUtil.isNotEmpty(data.getEndTm())) {
                if (!DateUtils.compDate(data.getStartTm(), data.getEndTm(), DateUtils.getCurrentDate())) {
                    LogUtil.info("日期不符合：" + data.getStartTm() + "-" + data.getEndTm() + ",当前日期：" + DateUtils.getCurrentDate());
                    setLimitUseReason(detail, "800015", "当前日期不可用");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both fields are overwritten, so a later reason replaces an earlier one on the same detail.
     */
    private void setLimitUseReason(GroupPayDetail detail, String code, String msg) {
        detail.setLimitUseCode(code);
        detail.setLimitUseMsg(msg);

    }

    /**
     * 判断当天星期是否不可用
     */
    private boolean checkWeekCannotUse(GroupPayRequireData data) {
        Date currentDate = new Date();
        // Square brackets are removed and the rest is split on commas, so "[a,b]" becomes "a" and
        // "b". These are compared as plain strings with the value from DateUtils.getWeekOfDate.
        String dayOfWeek = data.getDayOfWeek().replaceAll("\\[|\\]", "");
        String[] weekArr = dayOfWeek.split(",");
        String currentDayOfWeek = DateUtils.getWeekOfDate(currentDate);
        if (!Arrays.asList(weekArr).contains(currentDayOfWeek)) {
            LogUtil.info("星期不符合：" + data.getDayOfWeek() + ",当前星期：" + currentDayOfWeek);
            return true;
        } else {
            return false;
        }
    }

    private boolean checkHoursCannotUse(GroupPayRequireData data) {
        Date currentDate = new Date();
        String[] times = {data.getStartHours(), data.getEndHours()};
        // Start and end are passed as a two-element array in HHmm format; the current time outside
        // that window makes the ticket unusable.
        if (!DateUtils.isInDate(currentDate, times, "HHmm")) {
            LogUtil.info("时间点不符合：" + data.getStartHours() + "-" + data.getEndHours() + ",当前时间点：" + new Date());
            return true;
        } else {
            return false;
        }
    }
}
