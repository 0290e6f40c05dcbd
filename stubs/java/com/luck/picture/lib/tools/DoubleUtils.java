/*
 * Stand-in for the PictureSelector library's DoubleUtils (com.luck.picture.lib.tools), of which the
 * app calls only this guard: true when the last call was under half a second ago.
 */
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public class DoubleUtils {
    private static final long TIME = 500;
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
