/*
 * An ObjectBox entity storing an order key, its version and its creation time under a
 * caller-assigned id.
 */
package com.talvatia.pay.kds;

import android.text.TextUtils;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * KDS订单版本缓存表
 */
@Entity
public class KdsOrderVersionModel {

    /** 全局水位标记的键 */
    public static final String GLOBAL_HIGH_WATERMARK_KEY = "__KDS_GLOBAL_HIGH_WATERMARK__";

    @Id(assignable = true)
    public long tableId;
    //订单键
    public String orderKey;
    //版本
    public long version;
    //创建时间
    public long createTime;

    /**
     * Prefers thirdOrderNo; otherwise it uses orderNo only when above 100, so orderNo 50 with no
     * thirdOrderNo gives an empty string.
     */
    public static String buildKey(long orderNo, String thirdOrderNo) {
        return !TextUtils.isEmpty(thirdOrderNo) ? thirdOrderNo : orderNo > 100 ? String.valueOf(orderNo) : "";
    }
}
