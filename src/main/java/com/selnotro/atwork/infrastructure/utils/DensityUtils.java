package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {

    /**
     * The screen's density as a whole factor, at least 1.
     */
    public static int density = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, float dp) {
        // E.g. 10 dp at density 2.75 is 27.5, rounded to 28 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Pixels to dp, rounded.
     */
    public static int px2dp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scaled (font) pixels to pixels, rounded.
     */
    public static int sp2px(Context context, float sp) {
        // scaledDensity also follows the user's font size setting.
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
