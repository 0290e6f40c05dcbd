/*
 * Stand-in for the XLog logging library (com.elvishew.xlog), which no registry here serves: the
 * few static calls the app makes, written to android.util.Log under one tag.
 */
package com.elvishew.xlog;

import android.util.Log;

public final class XLog {
    private static final String TAG = "XLog";

    private XLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
