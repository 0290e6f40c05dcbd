package com.talvatia.saas.order.client.groupon;

import lombok.Getter;
import lombok.Setter;

/**
 * Result of checking the entered voucher counts; over = true refuses the entry.
 */
@Getter
@Setter
public class CheckGrouponDisResp {
    private boolean over;
    private String code;
    private String desc;
    private long orderPayAmt;
    /** Face value times entered count of the selected type. */
    private long grouponAmt;
    /** What the selected type can deduct. */
    private long maxDisAmt;
    private long fixedPriceAmt;

    public CheckGrouponDisResp(boolean over) {
        this.over = over;
    }
}
