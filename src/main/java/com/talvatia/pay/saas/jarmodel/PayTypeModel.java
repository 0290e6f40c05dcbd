package com.talvatia.pay.saas.jarmodel;

import lombok.Data;

/**
 * A pay type the shop defined itself.
 */
@Data
public class PayTypeModel {
    private String payId;
    private String payName;
}
