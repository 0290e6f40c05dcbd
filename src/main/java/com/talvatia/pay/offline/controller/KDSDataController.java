package com.talvatia.pay.offline.controller;

import android.text.TextUtils;

import com.talvatia.pay.kds.KdsOrderVersionItem;
import com.talvatia.pay.kds.KdsOrderVersionModel;
import com.talvatia.pay.kds.KdsOrderVersionStore;
import com.talvatia.pay.offline.request.kds.KDSGetOrderListReqData;
import com.talvatia.pay.offline.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline server's KDS routes (POST /kds/getKDSOrderVersionList).
 */
public class KDSDataController {

    /**
     * The stored KDS order versions newer than the KDS's own, the watermark row included. The
     * order numbers come back from the key: digits are an orderNo, any other key but the watermark's a
     * thirdOrderNo.
     */
    public BaseResponse getKDSOrderVersionList(KDSGetOrderListReqData req) {
        List<KdsOrderVersionItem> items = new ArrayList<>();
        for (KdsOrderVersionModel row : KdsOrderVersionStore.findNewerThan(req.version)) {
            boolean isOrderNo = TextUtils.isDigitsOnly(row.orderKey);
            boolean isWatermark = KdsOrderVersionModel.GLOBAL_HIGH_WATERMARK_KEY.equals(row.orderKey);
            items.add(new KdsOrderVersionItem(row.orderKey, row.version, isOrderNo ? Long.parseLong(row.orderKey) : 0,
                    isOrderNo || isWatermark ? null : row.orderKey));
        }
        return BaseResponse.success(items);
    }
}
