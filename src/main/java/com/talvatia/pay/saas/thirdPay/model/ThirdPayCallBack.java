package com.talvatia.pay.saas.thirdPay.model;

/**
 * What a pay work reports: success or the error's code and message, the terminal's data and the
 * operation's parameters.
 */
public class ThirdPayCallBack {
    public boolean success;
    public String code;
    public String msg;
    public String data;
    public ThirdPayParams payParams;

    public ThirdPayCallBack(boolean success, String code, String msg, String data, ThirdPayParams payParams) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.payParams = payParams;
    }
}
