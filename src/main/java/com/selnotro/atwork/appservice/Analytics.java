package com.selnotro.atwork.appservice;

import android.content.Context;

/**
 * Stand-in for the usage analytics, whose service is not part of this program: nothing is rebuilt
 * behind it, and a recorded event goes nowhere.
 */
public class Analytics {

    private static final Analytics sInstance = new Analytics();

    public static Analytics getInstance() {
        return sInstance;
    }

    /**
     * Does nothing, so any context or key, null included, is accepted.
     */
    public void record(Context context, String eventKey) {
    }
}
