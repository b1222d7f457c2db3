/*
 * Toasts the most people an action lets you pick: AppState's VOIP limit for VOIP, and 500 for any
 * other action.
 */
package com.selnotro.atwork.utils;

import android.app.Activity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;

/**
 * Tells that no more can be picked for the action.
 */
public class SelectTipUtil {

    public static void showSelectTip(Activity activity, UserSelectActivity.SelectAction action) {
        // equals is called on the VOIP constant, so a null action gives 500 and throws nothing.
        int max = UserSelectActivity.SelectAction.VOIP.equals(action) ? AppState.VOIP_MAX_COUNT : 500;
        ToastUtil.showToast(activity.getString(R.string.select_max_tip, String.valueOf(max)));
    }
}
