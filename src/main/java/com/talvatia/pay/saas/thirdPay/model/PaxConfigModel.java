package com.talvatia.pay.saas.thirdPay.model;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The PAX channel's settings kept in otherParams, and the tender rules of the POSLink SDK.
 */
public class PaxConfigModel {
    /** The tenders a SALE or RETURN may name. */
    private static final List<String> TENDER_TYPES = Arrays.asList(
            "CREDIT", "DEBIT", "EBT", "GIFT", "LOYALTY", "CASH", "CHECK");

    public String payId;
    public List<PayMethodGroup> payMethodGroups = new ArrayList<>();
    public String channelType;
    /** Milliseconds. */
    public int timeout = 60000;
    public String defaultTenderType = "CREDIT";
    public String refundTenderType;

    public void parseWithJSON(JSONObject o) throws Exception {
        timeout = o.optInt("timeout", timeout);
        defaultTenderType = o.optString("defaultTenderType", defaultTenderType);
        refundTenderType = o.optString("refundTenderType", null);
        channelType = o.optString("channelType", null);
        JSONArray groups = o.optJSONArray("payMethodGroups");
        if (groups != null) {
            Gson gson = new Gson();
            for (int i = 0; i < groups.length(); i++) {
                payMethodGroups.add(gson.fromJson(groups.getJSONObject(i).toString(), PayMethodGroup.class));
            }
        }
    }

    public String getRefundTenderType() {
        return isSupportedTenderType(refundTenderType) ? normalizeTenderType(refundTenderType) : defaultTenderType;
    }

    /** A positive timeout and at least one group with a tender the terminal knows. */
    public boolean isValid() {
        if (timeout <= 0) {
            return false;
        }
        for (PayMethodGroup group : payMethodGroups) {
            if (isSupportedTenderType(resolveTenderType(group))) {
                return true;
            }
        }
        return false;
    }

    public static String normalizeTenderType(String tenderType) {
        return tenderType == null ? "" : tenderType.trim().toUpperCase(Locale.US);
    }

    public static boolean isSupportedTenderType(String tenderType) {
        return TENDER_TYPES.contains(normalizeTenderType(tenderType));
    }

    /** The group's first supported tender, in payMethodList then payType. */
    public static String resolveTenderType(PayMethodGroup group) {
        if (group.payMethodList != null) {
            for (String method : group.payMethodList) {
                if (isSupportedTenderType(method)) {
                    return normalizeTenderType(method);
                }
            }
        }
        return normalizeTenderType(group.payType);
    }

    /** The report's EDC type: the tender itself, or ALL. */
    public static String toEdcType(String tenderType) {
        return isSupportedTenderType(tenderType) ? normalizeTenderType(tenderType) : "ALL";
    }
}
