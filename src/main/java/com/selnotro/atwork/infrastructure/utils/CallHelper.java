/*
 * Adds and removes one floating bar, found by its view id, over an activity's content view;
 * tapping the bar starts the call screen.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.voip.activity.CallActivity;

/**
 * The floating bar that leads back to the call while another screen is open.
 */
public class CallHelper {

    public static void attach(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Looking the id up first keeps repeated attach calls from stacking a second bar over the
        // first.
        if (null == content.findViewById(R.id.call_helper_bar)) {
            TextView bar = new TextView(activity);
            bar.setId(R.id.call_helper_bar);
            bar.setText(R.string.call_bar_back_to_call);
            bar.setOnClickListener(v -> activity.startActivity(CallActivity.createIntent(activity)));
            // Pinned to the top end corner of the content frame and sized to its text.
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    public static void detach(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View bar = content.findViewById(R.id.call_helper_bar);
        // A detach without an earlier attach finds no bar and does nothing.
        if (null != bar) {
            content.removeView(bar);
        }
    }
}
