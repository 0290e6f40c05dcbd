package com.talvatia.pay.saas.thirdPay;

/**
 * How the POS reaches a channel's terminal: the code stored in PosSettingModel.payMethod.
 */
public enum ThirdPayMethod {
    NET(1, "局域网"),
    INTERNET(2, "云端"),
    USB(3, "USB");

    public final int method;
    public final String name;

    ThirdPayMethod(int method, String name) {
        this.method = method;
        this.name = name;
    }

    /** null for an unknown code. */
    public static ThirdPayMethod getMethod(int method) {
        for (ThirdPayMethod value : values()) {
            if (value.method == method) {
                return value;
            }
        }
        return null;
    }
}
