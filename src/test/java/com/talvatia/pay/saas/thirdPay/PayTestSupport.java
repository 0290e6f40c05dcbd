package com.talvatia.pay.saas.thirdPay;

import com.talvatia.pay.saas.manager.ObjectBoxStore;
import com.talvatia.pay.saas.model.PosSettingModel;

/** Test set-up shared by the payment tests. */
public final class PayTestSupport {
    private PayTestSupport() {
    }

    /** No channel has stored settings. */
    public static void clearPosSettings() {
        ObjectBoxStore.box(PosSettingModel.class).removeAll();
    }
}
