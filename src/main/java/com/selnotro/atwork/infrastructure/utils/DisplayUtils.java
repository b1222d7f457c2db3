/*
 * Reads the current screen width in pixels from the context's display metrics.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * In pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
