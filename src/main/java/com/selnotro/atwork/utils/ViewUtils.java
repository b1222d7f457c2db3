package com.selnotro.atwork.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import com.selnotro.atwork.R;

public class ViewUtils {

    /**
     * Gives a list row the platform's pressed highlight.
     */
    public static void applyItemBackground(View view) {
        TypedValue value = new TypedValue();
        // true follows theme references through to the final resource id.
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        // resourceId is 0 when the theme lacks the attribute, and 0 clears the background.
        view.setBackgroundResource(value.resourceId);
    }

    /**
     * Colours the line under a field by whether the field has the focus.
     */
    public static void updateFocusLine(View line, boolean hasFocus) {
        line.setBackgroundColor(ContextCompat.getColor(line.getContext(), hasFocus ? R.color.primary : R.color.divider));
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Rows follow the system's font scale, which needs no change of the row's root.
     */
    public static void adjustRootView(View view) {
    }

    /**
     * Scales the view's set size by the factor.
     */
    public static void scaleView(View view, float factor) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only fixed sizes are scaled; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 are left as they
        // are.
        if (null != params && params.width > 0 && params.height > 0) {
            // 100 by 1.5 gives 150. Rounding rather than truncating turns 33 by 0.5 into 17.
            params.width = Math.round(params.width * factor);
            params.height = Math.round(params.height * factor);
            // Setting the params again makes the view lay out anew.
            view.setLayoutParams(params);
        }
    }
}
