package com.selnotro.atwork.infrastructure.utils;

public class TimeUtil {

    /** Minutes in milliseconds. */
    public static long toMillis(long minutes) {
        return minutes * 60_000L;
    }

    public static long getNow() {
        return System.currentTimeMillis();
    }

    /**
     * Whether the first time is after the second.
     */
    public static boolean isAfter(long time, long other) {
        return time > other;
    }
}
