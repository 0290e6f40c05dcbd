/*
 * Date and time-of-day checks of the order client, in the device's local time. Weekdays are
 * numbered 1 = Monday ... 7 = Sunday, as in the dayOfWeek lists of promotions and vouchers.
 */
package com.talvatia.saas.order.client.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return getCurrentDate("yyyy-MM-dd");
    }

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** "1" for Monday up to "7" for Sunday. */
    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar counts Sunday = 1 ... Saturday = 7.
        return String.valueOf((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
    }

    /**
     * True when the time of day of date lies in [range[0], range[1]] at minute precision, both ends
     * included; a start after the end makes the window run over midnight.
     */
    public static boolean isInDate(Date date, String[] range, String pattern) {
        if (range == null || range.length != 2) {
            return false;
        }
        int start = minuteOfDay(range[0], pattern);
        int end = minuteOfDay(range[1], pattern);
        if (start < 0 || end < 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        if (start <= end) {
            return now >= start && now <= end;
        }
        return now >= start || now <= end;
    }

    private static int minuteOfDay(String text, String pattern) {
        if (text == null) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        String trimmed = text.trim();
        ParsePosition position = new ParsePosition(0);
        Date time = format.parse(trimmed, position);
        if (time == null || position.getIndex() != trimmed.length()) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * True when start <= date <= end by calendar day. Each value is read by its first 8 digits, so
     * "2024-05-01", "20240501" and "2024-05-01 10:00:00" all work; an unreadable value gives false.
     */
    public static boolean compDate(String start, String end, String date) {
        String startDay = dayDigits(start);
        String endDay = dayDigits(end);
        String day = dayDigits(date);
        if (startDay == null || endDay == null || day == null) {
            return false;
        }
        return startDay.compareTo(day) <= 0 && day.compareTo(endDay) <= 0;
    }

    private static String dayDigits(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.replaceAll("\\D", "");
        return digits.length() < 8 ? null : digits.substring(0, 8);
    }

    /**
     * effectiveTime is "HH:mm-HH:mm[,HH:mm-HH:mm...]": false as soon as now lies in one window,
     * true when none holds it.
     */
    public static boolean checkMoreHoursCannotUse(String effectiveTime) {
        Date now = new Date();
        for (String time : effectiveTime.split(",")) {
            if (isInDate(now, time.split("-"), "HH:mm")) {
                return false;
            }
        }
        return true;
    }
}
