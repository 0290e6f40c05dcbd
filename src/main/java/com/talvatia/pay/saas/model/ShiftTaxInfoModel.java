package com.talvatia.pay.saas.model;

import lombok.Data;

/**
 * Tax of one tax type over a shift, in fen.
 */
@Data
public class ShiftTaxInfoModel {
    private String taxType;
    private long totalTaxAmount;
    private long totalTaxRefundAmt;
}
