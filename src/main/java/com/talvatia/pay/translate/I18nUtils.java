package com.talvatia.pay.translate;

import android.content.res.Configuration;

import com.talvatia.pay.saas.CustomApplicaiton;

import java.util.Locale;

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

    /** The string in the given language (e.g. a ticket's print language); null means the app's. */
    public static String getString(int resId, Locale locale) {
        if (locale == null) {
            return getString(resId);
        }
        Configuration configuration = new Configuration(CustomApplicaiton.applicaiton.getResources().getConfiguration());
        configuration.setLocale(locale);
        return CustomApplicaiton.applicaiton.createConfigurationContext(configuration).getString(resId);
    }

    public static boolean isChineseLocale() {
        return "zh".equals(CustomApplicaiton.applicaiton.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The languages the app offers: display name and language code. */
    public enum LanguageConfigItem {
        ZH_CN("简体中文", "zh_CN"), ZH_TW("繁體中文", "zh_TW"), EN("English", "en"), JA("日本語", "ja"), KO("한국어", "ko"), TH("ไทย", "th");

        public final String languageName;
        public final String language;

        LanguageConfigItem(String languageName, String language) {
            this.languageName = languageName;
            this.language = language;
        }
    }
}
