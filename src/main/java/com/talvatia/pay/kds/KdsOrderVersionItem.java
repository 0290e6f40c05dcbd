/*
 * A plain holder pairing an order key with its version and both order numbers; its fields are
 * public and it has a no-arg constructor.
 */
package com.talvatia.pay.kds;

/**
 * KDS订单版本结构
 */
public class KdsOrderVersionItem {
    public String orderKey;
    public long version;
    public String thirdOrderNo;
    public long orderNo;

    public KdsOrderVersionItem() {
    }

    /**
     * Takes orderNo before thirdOrderNo, the reverse of the field order.
     */
    public KdsOrderVersionItem(String orderKey, long version, long orderNo, String thirdOrderNo) {
        this.orderKey = orderKey;
        this.version = version;
        this.orderNo = orderNo;
        this.thirdOrderNo = thirdOrderNo;
    }

    @Override
    public String toString() {
        return "KdsOrderVersionItem{" +
                "orderKey='" + orderKey + '\'' +
                ", version=" + version +
                ", orderNo=" + orderNo +
                ", thirdOrderNo='" + thirdOrderNo + '\'' +
                '}';
    }
}
