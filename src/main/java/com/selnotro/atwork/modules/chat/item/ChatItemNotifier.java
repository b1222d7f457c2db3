/*
 * Sends an empty local broadcast through the application context, so callers need no Context.
 * Receivers of ACTION_REFRESH_CHAT_LIST get no data with it.
 */
package com.selnotro.atwork.modules.chat.item;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * Asks the chat list to redraw.
 */
public class ChatItemNotifier {

    public static final String ACTION_REFRESH_CHAT_LIST = "ACTION_REFRESH_CHAT_LIST";

    public static void notifyChatListRefresh() {
        LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_CHAT_LIST));
    }
}
