package com.talvatia.saas.order.client.service.calculator;

import com.talvatia.saas.order.client.data.req.LimitDisTypeData;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;

/**
 * Makes sure the request carries its limit data (nothing barred when the caller set none).
 */
public class LimitDisTypeIniter {

    public void init(OrderDisReqData reqData) {
        if (reqData.getLimitDisTypeData() == null) {
            reqData.setLimitDisTypeData(new LimitDisTypeData());
        }
    }
}
