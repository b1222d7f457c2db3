package com.selnotro.theme.manager;

import android.graphics.Color;

/**
 * The app's skin colours.
 */
public class SkinHelper {

    public static int getPrimaryColor() {
        return Color.parseColor("#1A73E8");
    }

    /**
     * A skin colour by its key ("c13": the badge colour); the primary colour for other keys.
     */
    public static int getColorByKey(String key) {
        // Keys match case-sensitively; a null or unknown key falls back to the primary colour.
        return "c13".equals(key) ? Color.parseColor("#F29900") : getPrimaryColor();
    }
}
