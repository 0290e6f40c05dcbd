/*
 * Stamps a line with the current time (HH:mm:ss.SSS) and appends it, newline-ended, to a caller's
 * buffer; a null buffer drops the line.
 */
package com.talvatia.pay.baselibrary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Collects the log lines of one print job.
 */
public class DeviceLogUtils {

    public static void packageLog(StringBuffer msg, String line) {
        if (msg == null) {
            return;
        }
        msg.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())).append(' ').append(line).append('\n');
    }
}
