package com.talvatia.pay.saas.jarmodel;

import com.talvatia.pay.saas.model.OrderTaxInfoModel;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * An order of the shop (amounts in fen).
 */
@Getter
@Setter
public class OrderModel {
    private long orderNo;
    private String orderState;
    /** "1" = meal (scan) order, "0" otherwise */
    private String isMealOrder;
    /** Total before discounts / to pay */
    private long orderAmount;
    private long payAmount;
    private List<OrderProductModel> productList;
    /** The tax entries; the collected ones make up the invoice's tax. */
    private List<OrderTaxInfoModel> taxInfoList;
    /** The pay records, oldest first. */
    private List<OrderPayModel> payRecordList;
    /** The channel JSON of the latest third-party payment; empty when none. */
    private String latestThirdPayBusiJson;
}
