/*
 * Passes debug and error messages straight to Android's log under the caller's tag.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class LogUtil {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
