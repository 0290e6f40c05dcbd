package com.talvatia.pay.translate;

import com.talvatia.pay.saas.CustomApplicaiton;

/**
 * The app's texts in its current language.
 */
public final class I18nUtils {
    private I18nUtils() {
    }

    public static String getString(int resId) {
        return CustomApplicaiton.applicaiton.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return CustomApplicaiton.applicaiton.getString(resId, formatArgs);
    }

    /** The app's texts are in English. */
    public static boolean isEN() {
        return "en".equals(CustomApplicaiton.applicaiton.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
