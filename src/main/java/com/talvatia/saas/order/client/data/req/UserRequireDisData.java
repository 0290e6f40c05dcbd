package com.talvatia.saas.order.client.data.req;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Discounts the cashier chose for the order: the group-buy voucher types with their entered counts.
 */
@Getter
@Setter
public class UserRequireDisData {
    /** Sorted in place by the group-buy calculation. */
    private List<GroupPayRequireData> groupPayList = new ArrayList<>();
}
