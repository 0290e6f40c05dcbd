/*
 * Entry of the order-calculation library. It builds the response from the request's lines, runs
 * the item discounts (multi-item bargain), then the order-level calculators in a fixed order
 * (bundles before group-buy vouchers), and takes each returned amount off the order's current
 * and payable amounts.
 */
package com.talvatia.saas.order.client.service;

import com.talvatia.saas.order.client.collision.CollisionCalculator;
import com.talvatia.saas.order.client.data.GroupPayDetail;
import com.talvatia.saas.order.client.data.req.GroupPayRequireData;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.groupon.GrouponDisCalculator;
import com.talvatia.saas.order.client.itemDis.ItemDisData;
import com.talvatia.saas.order.client.service.calculator.LimitDisTypeIniter;
import com.talvatia.saas.order.client.service.calculator.OrderDisCalcInterface;
import com.talvatia.saas.order.client.service.calculator.OrderDisRspDataIniter;
import com.talvatia.saas.order.client.util.CollectionUtil;

public class OrderDisService {

    private final OrderDisRspDataIniter orderDisRspDataIniter = new OrderDisRspDataIniter();
    private final LimitDisTypeIniter limitDisTypeIniter = new LimitDisTypeIniter();

    /** Calculates the whole order; the request's lines are left unchanged. */
    public OrderDisCalcRspData calcOrderDis(OrderDisReqData reqData) {
        clearGroupPayDisAmt(reqData);
        OrderDisCalcRspData rspData = calcItemDis(reqData);
        runCalculators(reqData, rspData, new CollisionCalculator(), new GrouponDisCalculator());
        return rspData;
    }

    /**
     * The goods amounts the group-buy vouchers see, bundles applied. "init" also deducts the
     * vouchers already entered (what is left is what the others can use); "check" leaves them
     * out, as the check redoes the deduction itself.
     */
    public OrderDisCalcRspData calcGoodsPayAmt4GroupPay(OrderDisReqData reqData, String mode) {
        clearGroupPayDisAmt(reqData);
        OrderDisCalcRspData rspData = calcItemDis(reqData);
        runCalculators(reqData, rspData, new CollisionCalculator());
        if ("init".equals(mode) && reqData.getUserRequireDisData() != null
                && CollectionUtil.isNotEmpty(reqData.getUserRequireDisData().getGroupPayList())) {
            deduct(rspData, new GrouponDisCalculator().calculate(reqData, rspData));
        }
        return rspData;
    }

    private OrderDisCalcRspData calcItemDis(OrderDisReqData reqData) {
        limitDisTypeIniter.init(reqData);
        OrderDisCalcRspData rspData = orderDisRspDataIniter.init(reqData);
        new ItemDisData(rspData.getDetailDataList()).calcMultiBargainDis(reqData.getMultiBargainList());
        orderDisRspDataIniter.initAmt(rspData);
        return rspData;
    }

    private void runCalculators(OrderDisReqData reqData, OrderDisCalcRspData rspData,
                                OrderDisCalcInterface... calculators) {
        for (OrderDisCalcInterface calculator : calculators) {
            if (calculator.needCalculate(reqData, rspData)) {
                deduct(rspData, calculator.calculate(reqData, rspData));
            }
        }
    }

    private void deduct(OrderDisCalcRspData rspData, long disAmt) {
        rspData.setCurrentDisAmt(rspData.getCurrentDisAmt() - disAmt);
        rspData.setOrderPayAmt(rspData.getOrderPayAmt() - disAmt);
    }

    /**
     * The vouchers' deducted amounts are summed onto what they hold, so each calculation starts
     * them from 0.
     */
    private void clearGroupPayDisAmt(OrderDisReqData reqData) {
        if (reqData.getUserRequireDisData() == null || reqData.getUserRequireDisData().getGroupPayList() == null) {
            return;
        }
        for (GroupPayRequireData require : reqData.getUserRequireDisData().getGroupPayList()) {
            if (require == null || require.getGroupPayInfoList() == null) {
                continue;
            }
            for (GroupPayDetail detail : require.getGroupPayInfoList()) {
                detail.setCashierDiscountAmt(0);
            }
        }
    }
}
