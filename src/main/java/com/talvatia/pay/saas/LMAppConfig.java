package com.talvatia.pay.saas;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvatia.pay.saas.login.LoginCtrl;

/**
 * Build flags and the app's settings: the cloud server's address and the account the app signs in
 * with, kept in the "app_settings" preferences with defaults from res/values/config.xml.
 */
public class LMAppConfig {
    public static final String SETTINGS = "app_settings";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";

    /** The next function id; EnumFunctionModel takes one per constant, from 100. */
    public static int menuIndexStart = 100;
    /** The build with third-party payment. */
    public static boolean THIRD_PAY = false;
    public static boolean isQssy = false;
    /** The key that signs requests to the cloud (HttpParams.calcMacSign). */
    public static String signKey = "talvatia-pos-sign";

    public static String getReportUrl() {
        return LoginCtrl.getInstance().getReportUrl();
    }

    public static String getServerUrl() {
        return getSetting(KEY_SERVER_URL, R.string.default_server_url);
    }

    public static String getAccount() {
        return getSetting(KEY_ACCOUNT, R.string.default_account);
    }

    public static String getPassword() {
        return getSetting(KEY_PASSWORD, R.string.default_password);
    }

    public static SharedPreferences getSettings() {
        return CustomApplicaiton.applicaiton.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    private static String getSetting(String key, int defaultRes) {
        return getSettings().getString(key, CustomApplicaiton.applicaiton.getString(defaultRes));
    }
}
