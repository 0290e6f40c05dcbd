package com.talvatia.pay.offline.request.kds;

/**
 * A KDS's poll: the highest KDS order version it already holds (0 = everything).
 */
public class KDSGetOrderListReqData {
    public long version;
}
