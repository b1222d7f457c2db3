package com.selnotro.atwork.utils.watermark;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

/**
 * Marks a view with the signed-in user (and the chat), so that a copy of the screen tells whose it was.
 */
public class WatermarkHelper {

    public static void addWatermark(Activity activity, View view, String chatId) {
        UserHandleInfo me = AtworkApplication.getUserHandleInfo(activity);
        // User "u1" in chat "c9" gives "u1 c9". With no user it gives " c9", leading space
        // included.
        String mark = (null == me ? "" : me.mUserId) + (null == chatId ? "" : " " + chatId);
        if (view instanceof TextView) {
            ((TextView) view).setText(mark);
        }
        // Views that aren't text views carry the mark only as their content description.
        view.setContentDescription(mark);
        view.setVisibility(View.VISIBLE);
    }
}
