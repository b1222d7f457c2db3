package com.selnotro.atwork.modules.bing.helper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * Tells the bing screens that the bings changed: their unread state (the tab's mark) or the list.
 */
public class BingStateHelper {

    /**
     * These are local broadcasts, so only receivers registered in this process with
     * LocalBroadcastManager hear them.
     */
    public static final String ACTION_REFRESH_BING_STATE = "ACTION_REFRESH_BING_STATE";
    public static final String ACTION_REFRESH_BING_LIST = "ACTION_REFRESH_BING_LIST";

    public static void refreshBingState() {
        send(ACTION_REFRESH_BING_STATE);
    }

    public static void refreshBingList() {
        send(ACTION_REFRESH_BING_LIST);
    }

    private static void send(String action) {
        // The application context lets this be called with no activity at hand.
        LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent(action));
    }
}
