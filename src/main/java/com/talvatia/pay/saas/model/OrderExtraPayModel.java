package com.talvatia.pay.saas.model;

/**
 * The shift's takings of one payment type.
 */
public class OrderExtraPayModel {
    public String payName;
    public int totalCount;
    public long totalAmt;
}
