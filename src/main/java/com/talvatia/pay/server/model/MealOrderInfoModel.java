package com.talvatia.pay.server.model;

import lombok.Data;

/**
 * A meal (scan or third-party) order held by the POS server.
 */
@Data
public class MealOrderInfoModel {
    private String thirdOrderNo;
    private String orderState;
    private String isMealOrder;
}
