package com.selnotro.atwork.infrastructure.utils;

import android.view.View;

public class ScreenUtils {

    public static void setVisible(View view, boolean visible) {
        // GONE, not INVISIBLE: a hidden view takes no space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the view's height in pixels and lays it out again.
     */
    public static void setViewHeight(View view, int height) {
        // Only the params' height changes; requestLayout makes it take effect.
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    /**
     * The height the view takes when measured without limits, in pixels.
     */
    public static int getViewHeight(View view) {
        // The view takes the size its content asks for; this replaces its measured size until the
        // next layout.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    /**
     * The view's width as it would be laid out unbounded.
     */
    public static int getViewWidth(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }
}
