package com.talvatia.pay.saas.utils;

import android.content.Context;

import com.talvatia.pay.saas.CustomApplicaiton;

/** Large text values (drafts and caches) kept on the device apart from the settings. */
public class SharedPreferencesUtil {

    public static final String BIG_VALUES = "big_values";

    public static String getBigValue(String key, String defValue) {
        return CustomApplicaiton.applicaiton.getSharedPreferences(BIG_VALUES, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
