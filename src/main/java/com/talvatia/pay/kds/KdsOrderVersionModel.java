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
     * Prefers thirdId; otherwise it uses tableId only when above 100, so tableId 50 with no
     * thirdId gives an empty string.
     */
    public static String buildKey(long tableId, String thirdId) {
        return !TextUtils.isEmpty(thirdId) ? thirdId : tableId > 100 ? String.valueOf(tableId) : "";
    }
}
