/*
 * Converts dp to pixels using the system display density, adding 0.5 so the truncation rounds: 3dp
 * at density 1.5 gives 4.5 + 0.5, so 5.
 */
package com.w6s.emoji;

import android.content.res.Resources;

public final class DensityUtils {
    private static final String STICKER_DIR = "sticker";
    public static final DensityUtils INSTANCE = new DensityUtils();

    private DensityUtils() {
    }

    public final int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }
}
