/*
 * Keeps per-chat notify flags and per-chat handler sets in concurrent maps. A change through
 * enableNotify or disableNotify stores the flag. It then sends an empty message to each other
 * handler registered for that chat.
 */
package com.selnotro.atwork.modules.chat.manager;

import android.os.Handler;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether each chat notifies new messages; the handlers registered for a chat hear each change
 * (what 5 on, 4 off).
 */
public class ChatNotifyManager {

    private static final ChatNotifyManager sInstance = new ChatNotifyManager();

    private final Map<String, Boolean> mEnabled = new ConcurrentHashMap<>();

    private final Map<String, Set<Handler>> mHandlers = new ConcurrentHashMap<>();

    public static ChatNotifyManager getInstance() {
        return sInstance;
    }

    public void registerHandler(String chatId, Handler handler) {
        // A null chat id registers nothing; the set keeps one entry per handler.
        if (null != chatId) {
            mHandlers.computeIfAbsent(chatId, id -> ConcurrentHashMap.newKeySet()).add(handler);
        }
    }

    public void enableNotify(String chatId, Handler handler) {
        setNotify(chatId, handler, true);
    }

    public void disableNotify(String chatId, Handler handler) {
        setNotify(chatId, handler, false);
    }

    public boolean isNotifyEnabled(String chatId) {
        // A chat whose flag was never set counts as enabled; only a stored false turns it off.
        return !Boolean.FALSE.equals(mEnabled.get(chatId));
    }

    private void setNotify(String chatId, Handler from, boolean enabled) {
        mEnabled.put(chatId, enabled);
        Set<Handler> handlers = mHandlers.get(chatId);
        if (null == handlers) {
            return;
        }
        for (Handler handler : handlers) {
            // The handler that made the change is skipped, since it already knows the new state.
            if (handler != from) {
                handler.sendEmptyMessage(enabled ? 5 : 4);
            }
        }
    }
}
