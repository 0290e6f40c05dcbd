package com.talvatia.pay.saas.thirdPay;

/**
 * The third-party pay channels. payId keys the channel's stored settings and its remote config;
 * name is shown to the user.
 */
public enum ThirdPayEnum {
    THIRD_NONE("none", "无"),
    THIRD_PAX("pax", "PAX"),
    THIRD_ADYEN("adyen", "Adyen"),
    THIRD_STRIPE("stripe", "Stripe"),
    THIRD_YQSH("yqsh", "YQSH");

    public final String payId;
    public final String name;

    ThirdPayEnum(String payId, String name) {
        this.payId = payId;
        this.name = name;
    }
}
