package com.selnotro.theme.manager;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * Applies the skin to views. The app has one skin, the layouts' own colours, so applying it
 * leaves a view as it is.
 */
public class SkinManager {

    private static final SkinManager sInstance = new SkinManager();

    public static SkinManager getInstance() {
        return sInstance;
    }

    public void applySkin(ViewGroup view) {
    }

    public void tintDrawable(Drawable drawable, int color) {
        if (null != drawable) {
            // SRC_IN paints the colour over the drawable's opaque pixels and keeps its shape; null
            // is ignored.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
