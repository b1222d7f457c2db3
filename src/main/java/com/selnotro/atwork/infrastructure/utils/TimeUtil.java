package com.selnotro.atwork.infrastructure.utils;

public class TimeUtil {

    /** Minutes in milliseconds. */
    public static long toMillis(long minutes) {
        // E.g. 5 minutes give 300000.
        return minutes * 60_000L;
    }

    public static long getNow() {
        return System.currentTimeMillis();
    }

    /**
     * Whether the time is after the other, a set time; a time of 0 or less is unset, and nothing
     * is after it.
     */
    public static boolean isAfter(long time, long other) {
        // An unset other gives false whatever time is.
        return other > 0 && time > other;
    }
}
