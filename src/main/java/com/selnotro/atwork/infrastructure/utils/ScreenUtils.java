package com.selnotro.atwork.infrastructure.utils;

import android.view.View;

public class ScreenUtils {

    /**
     * Sets the view's height in pixels and lays it out again.
     */
    public static void setViewHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }
}
