package com.talvatia.saas.order.client.order;

import com.talvatia.saas.order.client.data.GroupPayDisInfo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Group-buy result of the order.
 */
@Getter
@Setter
public class GroupPayDisData {
    /** Total deducted. */
    private long groupDisAmt;
    /** Sum of face value times count. */
    private long totalFaceAmt;
    private List<GroupPayDisInfo> groupPayDisList;
}
