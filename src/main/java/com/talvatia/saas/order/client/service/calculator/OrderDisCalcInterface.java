package com.talvatia.saas.order.client.service.calculator;

import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;

/**
 * One order-level discount step.
 */
public interface OrderDisCalcInterface {
    /** True when the step applies to the request and to the current state of rspData. */
    boolean needCalculate(OrderDisReqData reqData, OrderDisCalcRspData rspData);

    /** Applies the step to rspData in place; returns the amount in fen it took off the order. */
    long calculate(OrderDisReqData reqData, OrderDisCalcRspData rspData);
}
