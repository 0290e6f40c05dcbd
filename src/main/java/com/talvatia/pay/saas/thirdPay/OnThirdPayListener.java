package com.talvatia.pay.saas.thirdPay;

import com.talvatia.pay.saas.thirdPay.model.ThirdPayCallBack;
import com.talvatia.pay.saas.thirdPay.work.AbstractHttpPayWork;

/**
 * The result of one pay work operation; called once, on the main thread.
 */
public interface OnThirdPayListener {
    void onThirdPay(AbstractHttpPayWork.PayAction action, ThirdPayEnum payEnum, ThirdPayCallBack payCallBack);
}
