package com.talvatia.pay.saas.thirdPay.model;

/**
 * One operation's parameters and what the terminal gave back. Amounts in minor units (100 = 1.00).
 */
public class ThirdPayParams {
    public long payAmt;
    public String orderNo;
    /** The tender asked for, then the tender used. */
    public String thirdPayType = "";
    public String transactionId;
    public String successPayType;
    public String payChannelType;
}
