/*
 * Formats epoch-millisecond strings with Android DateFormat patterns and tests whether a
 * millisecond time is earlier than now.
 */
package com.evberen.ott.utils;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date Utils
 */

public class DateUtils {

    /**
     * Returns an empty string for null, blank or the literal "null", and also, after printing the
     * stack trace, when time is not a whole number.
     */
    public static String format(String time, String formatTime) {
        if (time == null || time.trim().length() < 1 || time.equalsIgnoreCase("null")) {
            return "";
        }
        SimpleDateFormat f3 = new SimpleDateFormat("dd/MM/yy");
        SimpleDateFormat f2 = new SimpleDateFormat("dd MMM");
        String pt = "";
        try {
            pt = DateFormat.format(formatTime, Long.parseLong(time)).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return pt;

    }

    /**
     * A time equal to the current clock is not past.
     */
    public static boolean isPast(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return time < calendar.getTimeInMillis();
    }
}
