/*
 * Logging of the order client through java.util.logging, so the library runs without Android.
 */
package com.talvatia.saas.order.client.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogUtil {

    private static final Logger LOGGER = Logger.getLogger("OrderClient");

    private LogUtil() {
    }

    public static void info(String msg) {
        LOGGER.info(msg);
    }

    public static void info(String msg, Object obj) {
        if (LOGGER.isLoggable(Level.INFO)) {
            LOGGER.info(msg + obj);
        }
    }

    public static void error(String msg, Object obj) {
        LOGGER.severe(msg + obj);
    }
}
