package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display. The formats are date patterns.
 */
public class TimeUtils {

    public static String getTimeString(long time, String pattern) {
        // A new formatter on each call, in the device's default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The time the given number of days before now. */
    public static long getTimeBeforeDays(int days) {
        // 24L keeps the product long: 30 days are 2592000000 ms, past int's range.
        return getCurrentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }

    public static String getDateFormat(Context context) {
        return "yyyy-MM-dd";
    }

    public static String getDateTimeFormat(Context context) {
        return "yyyy-MM-dd HH:mm";
    }

    public static String getShortDateTimeFormat(Context context) {
        return "MM-dd HH:mm";
    }

    /**
     * A chat list's time: the hour for today, else the date.
     */
    public static String formatTime(Context context, long time) {
        // 0 or less means no time and shows nothing.
        if (time <= 0) {
            return "";
        }
        String day = getTimeString(time, getDateFormat(context));
        // Calendar days are compared in the default time zone; a time from today shows as, e.g.,
        // "09:05".
        return day.equals(getTimeString(System.currentTimeMillis(), getDateFormat(context))) ? getTimeString(time, "HH:mm") : day;
    }
}
