/*
 * Entry of the order-calculation library. It builds the response from the request's lines, runs
 * the item discounts (multi-item bargain), then the order-level calculators in a fixed order, and
 * takes each returned amount off the order's current and payable amounts.
 */
package com.talvatia.saas.order.client.service;

import com.talvatia.saas.order.client.collision.CollisionCalculator;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.itemDis.ItemDisData;
import com.talvatia.saas.order.client.service.calculator.LimitDisTypeIniter;
import com.talvatia.saas.order.client.service.calculator.OrderDisCalcInterface;
import com.talvatia.saas.order.client.service.calculator.OrderDisRspDataIniter;

public class OrderDisService {

    private final OrderDisRspDataIniter orderDisRspDataIniter = new OrderDisRspDataIniter();
    private final LimitDisTypeIniter limitDisTypeIniter = new LimitDisTypeIniter();

    /** Calculates the whole order; the request is left unchanged. */
    public OrderDisCalcRspData calcOrderDis(OrderDisReqData reqData) {
        OrderDisCalcRspData rspData = calcItemDis(reqData);
        runCalculators(reqData, rspData, new CollisionCalculator());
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
            if (!calculator.needCalculate(reqData, rspData)) {
                continue;
            }
            long disAmt = calculator.calculate(reqData, rspData);
            rspData.setCurrentDisAmt(rspData.getCurrentDisAmt() - disAmt);
            rspData.setOrderPayAmt(rspData.getOrderPayAmt() - disAmt);
        }
    }
}
