package com.selnotro.atwork.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class TextViewUtils {

    /**
     * Back to the plain style: no bold or italics.
     */
    public static void resetStyle(TextView textView) {
        // This also replaces the typeface, so any custom font is dropped.
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }
}
