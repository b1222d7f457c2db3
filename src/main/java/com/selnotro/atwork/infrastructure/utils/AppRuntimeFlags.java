package com.selnotro.atwork.infrastructure.utils;

/**
 * State of this run of the app, kept in memory only.
 */
public class AppRuntimeFlags {

    /**
     * Whether the gesture unlock page is showing.
     */
    public static boolean sGestureLockShowing = false;
}
