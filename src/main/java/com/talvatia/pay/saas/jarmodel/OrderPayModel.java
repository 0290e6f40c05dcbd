package com.talvatia.pay.saas.jarmodel;

import lombok.Getter;
import lombok.Setter;

/**
 * One payment of an order with its channel's JSON.
 */
@Getter
@Setter
public class OrderPayModel {
    private String payName;
    private String busiJson;
}
