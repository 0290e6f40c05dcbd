/*
 * Builds the response of a calculation from the request: copies of the request's lines (the
 * steps rewrite and split them), and the order amounts summed from the lines.
 */
package com.talvatia.saas.order.client.service.calculator;

import com.google.gson.Gson;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;

public class OrderDisRspDataIniter {

    private static final Gson GSON = new Gson();

    public OrderDisCalcRspData init(OrderDisReqData reqData) {
        OrderDisCalcRspData rspData = new OrderDisCalcRspData();
        if (reqData.getDetailDataList() != null) {
            for (ItemDisDetailData detail : reqData.getDetailDataList()) {
                ItemDisDetailData copy = GSON.fromJson(GSON.toJson(detail), ItemDisDetailData.class);
                copy.setCurrentGoodsPayAmt(copy.getGoodsTotalDisAmt());
                rspData.getDetailDataList().add(copy);
            }
        }
        initAmt(rspData);
        return rspData;
    }

    /** Sums the order amounts from the lines' current pay amounts. */
    public void initAmt(OrderDisCalcRspData rspData) {
        long orderPayAmt = 0;
        long disAmt = 0;
        long fixedPriceAmt = 0;
        for (ItemDisDetailData detail : rspData.getDetailDataList()) {
            orderPayAmt += detail.getCurrentGoodsPayAmt();
            if (detail.isSpecialChargeGoods()) {
                continue;
            }
            disAmt += detail.getCurrentGoodsPayAmt();
            if (detail.isFixedPriceGoods()) {
                fixedPriceAmt += detail.getCurrentGoodsPayAmt();
            }
        }
        rspData.setOrderPayAmt(orderPayAmt);
        rspData.setCurrentDisAmt(disAmt);
        rspData.setFixedPriceTotalAmt(fixedPriceAmt);
    }
}
