package com.talvatia.pay.saas.manager;

import com.talvatia.pay.saas.model.DeskInfoModel;

/**
 * 桌台的内存状态
 */
public final class DeskStateManager {

    private static final DeskStateManager INSTANCE = new DeskStateManager();

    private DeskStateManager() {
    }

    public static DeskStateManager getInstance() {
        return INSTANCE;
    }

    /** 当前订单已付清、尚未清台：本程序中没有付款流程标记它，故为否 */
    public boolean isPayDone(DeskInfoModel deskInfoModel) {
        return false;
    }
}
