/*
 * Toasts from any thread by posting to a main-looper handler; dipToPx scales by the system display
 * density.
 */
package com.talvatia.pay.saas.utils;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvatia.pay.saas.CustomApplicaiton;
import com.talvatia.pay.translate.I18nUtils;

/**
 * Toasts from any thread, and screen sizes.
 */
public final class AppInfoUtils {
    private AppInfoUtils() {
    }

    public static void toast(String msg) {
        // Even from the main thread the toast shows only after the current message finishes.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(CustomApplicaiton.applicaiton, msg, Toast.LENGTH_SHORT).show());
    }

    public static void toast(int resId) {
        toast(I18nUtils.getString(resId));
    }

    public static int dipToPx(float dp) {
        // Rounded: at density 1.5, 3dp is 4.5 and becomes 5px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
