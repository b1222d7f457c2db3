package com.selnotro.atwork.infrastructure.utils;

public class TimeUtil {

    /** Minutes in milliseconds. */
    public static long toMillis(long minutes) {
        return minutes * 60_000L;
    }
}
