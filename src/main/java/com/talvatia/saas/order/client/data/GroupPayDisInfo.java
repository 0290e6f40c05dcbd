/*
 * Carries one voucher type's name, total discount and per-voucher details for the order's
 * group-buy result.
 */
package com.talvatia.saas.order.client.data;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Group-buy result of one voucher type.
 */
@Getter
@Setter
public class GroupPayDisInfo {
    private String groupPayType;
    private String groupPayName;
    private long totalDisAmt;
    private List<GroupPayDetail> groupPayDetailList;
}
