package com.selnotro.atwork.modules.chat.item;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * Tells the chat list, through a local broadcast, that its sessions changed.
 */
public class ChatListRefresher {

    public static final String ACTION_REFRESH_SESSIONS = "com.selnotro.atwork.action.REFRESH_SESSIONS";

    public static void refreshSessions() {
        // Only receivers registered with LocalBroadcastManager for this action hear it; it never
        // leaves the app.
        LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_SESSIONS));
    }
}
