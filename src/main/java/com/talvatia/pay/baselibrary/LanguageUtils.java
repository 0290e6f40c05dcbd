/*
 * Resolves a color resource through the application-wide context, so callers need no Context of
 * their own.
 */
package com.talvatia.pay.baselibrary;

import androidx.core.content.ContextCompat;

import com.talvatia.pay.saas.CustomApplicaiton;

/**
 * 资源取值（应用上下文）
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(CustomApplicaiton.applicaiton, colorRes);
    }
}
