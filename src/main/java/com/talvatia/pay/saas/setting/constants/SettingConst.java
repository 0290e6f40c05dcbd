package com.talvatia.pay.saas.setting.constants;

/**
 * Edition switches of the app.
 */
public class SettingConst {
    /** The retail edition. */
    public static boolean isRetailApp = false;
    /** Whether the app's language may be switched. */
    public static boolean isChangeLanguage = false;
}
