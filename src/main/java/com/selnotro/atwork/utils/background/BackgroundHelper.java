/*
 * Sets the view's background to the contact_list_background colour resource, replacing any
 * background the view had.
 */
package com.selnotro.atwork.utils.background;

import android.app.Activity;
import android.view.View;

import com.selnotro.atwork.R;

/**
 * Gives an organization's lists their background.
 */
public class BackgroundHelper {

    public static void applyBackground(Activity activity, View view, String orgCode) {
        view.setBackgroundResource(R.color.contact_list_background);
    }
}
