package com.selnotro.atwork.infrastructure.utils;

import android.os.SystemClock;

public class ClickUtils {

    private static long sLastClickTime;

    /**
     * @return whether this click comes within the time of the last counted one; a click that does
     * not is counted
     */
    public static synchronized boolean isFastClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        // 0 means nothing counted yet; elapsedRealtime ignores changes to the wall clock.
        if (0 != sLastClickTime && now - sLastClickTime < ms) {
            return true;
        }
        // E.g. ms 500: clicks at T, T+300 and T+600 give false, true, false.
        sLastClickTime = now;
        return false;
    }
}
