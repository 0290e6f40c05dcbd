package com.talvatia.pay.saas.jarmodel;

import lombok.Getter;
import lombok.Setter;

/**
 * One payment of an order (amount in fen) with its channel's JSON.
 */
@Getter
@Setter
public class OrderPayModel {
    private String payName;
    private long payAmount;
    private String busiJson;
}
