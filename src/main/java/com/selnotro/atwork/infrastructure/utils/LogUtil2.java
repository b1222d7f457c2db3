package com.selnotro.atwork.infrastructure.utils;

import android.util.Log;

public class LogUtil2 {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
