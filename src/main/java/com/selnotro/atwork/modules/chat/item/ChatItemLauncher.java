/*
 * Sends a local broadcast, seen only inside this app's process, that carries the changed session
 * under the extra key DATA_SESSION. Receivers registered for ACTION_SESSION_CHANGED must read that
 * key.
 */
package com.selnotro.atwork.modules.chat.item;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.model.ChatSession;

/**
 * Tells the chat list that a session changed.
 */
public class ChatItemLauncher {

    public static final String ACTION_SESSION_CHANGED = "ACTION_SESSION_CHANGED";

    public static void notifySessionChanged(Context context, ChatSession session) {
        Intent intent = new Intent(ACTION_SESSION_CHANGED);
        intent.putExtra("DATA_SESSION", session);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
