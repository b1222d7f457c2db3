/*
 * Shows toasts through the application context, so no activity is needed; the resource variant
 * looks up the string first and shows it for the short duration.
 */
package com.selnotro.atwork.utils;

import android.widget.Toast;

import com.selnotro.atwork.infrastructure.BaseApplication;

public class ToastUtil {

    public static void showToast(String text) {
        Toast.makeText(BaseApplication.appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String text) {
        Toast.makeText(BaseApplication.appContext, text, Toast.LENGTH_LONG).show();
    }

    public static void showToast(int resId) {
        showToast(BaseApplication.appContext.getString(resId));
    }
}
