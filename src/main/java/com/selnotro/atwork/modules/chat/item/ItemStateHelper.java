package com.selnotro.atwork.modules.chat.item;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * Tells the open chat that a message's state changed, so that its rows are drawn anew.
 */
public class ItemStateHelper {

    public static final String ACTION_REFRESH_ITEMS = "ACTION_REFRESH_CHAT_ITEMS";

    public static void refresh() {
        // Receivers must register for the value "ACTION_REFRESH_CHAT_ITEMS", which differs from
        // the constant's name.
        LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_ITEMS));
    }
}
