package com.talvatia.pay.saas.manager;

import com.talvatia.pay.saas.model.DeskInfoModel;

import java.util.HashSet;
import java.util.Set;

/**
 * 桌台的内存状态：已付清但未清台的订单
 */
public final class DeskStateManager {

    private static final DeskStateManager INSTANCE = new DeskStateManager();

    private final Set<Long> payDoneOrderNos = new HashSet<>();

    private DeskStateManager() {
    }

    public static DeskStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setPayDone(long orderNo, boolean payDone) {
        if (payDone) {
            payDoneOrderNos.add(orderNo);
        } else {
            payDoneOrderNos.remove(orderNo);
        }
    }

    /** 当前订单已付清、尚未清台 */
    public synchronized boolean isPayDone(DeskInfoModel deskInfoModel) {
        return deskInfoModel.getOrderNo() > 0 && payDoneOrderNos.contains(deskInfoModel.getOrderNo());
    }
}
