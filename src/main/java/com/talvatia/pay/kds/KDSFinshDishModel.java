package com.talvatia.pay.kds;

import lombok.Data;

/**
 * A KDS's report that the dishes of an order are finished.
 */
@Data
public class KDSFinshDishModel {
    private long orderNo;
    private String thirdOrderNo;
}
