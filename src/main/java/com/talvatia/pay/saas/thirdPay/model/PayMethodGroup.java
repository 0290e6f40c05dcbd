package com.talvatia.pay.saas.thirdPay.model;

import java.util.List;

/**
 * A tender group offered on a terminal, as configured in the channel's otherParams.
 */
public class PayMethodGroup {
    public String payType;
    public String payName;
    public String icon;
    public List<String> payMethodList;

    public String getDisplayName() {
        return payName == null || payName.isEmpty() ? payType : payName;
    }
}
