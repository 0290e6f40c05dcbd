package com.talvatia.pay.saas.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The count of one denomination; type 2 is a coin.
 */
@Data
public class CashInventoryDetailModel {
    private Integer quantity;
    private BigDecimal denominationValue;
    private Integer denominationType;
    private String denominationUnit;
}
