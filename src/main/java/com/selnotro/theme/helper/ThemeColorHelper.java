/*
 * Gives the theme's two fixed text colours, each parsed from its hex string into a colour int on
 * every call.
 */
package com.selnotro.theme.helper;

import android.graphics.Color;

/**
 * The theme's text colours.
 */
public class ThemeColorHelper {

    public static int getPrimaryTextColor() {
        return Color.parseColor("#202124");
    }

    public static int getSecondaryTextColor() {
        return Color.parseColor("#9AA0A6");
    }
}
