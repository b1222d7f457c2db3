/*
 * Caches fetched messages in memory for the process, keyed by uid. Both methods are synchronized
 * on the one instance, so callers on several threads share a consistent map.
 */
package com.melletix.k9.cache;

import com.melletix.k9.exchange.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * The messages fetched in this process, by uid.
 */
public class MessageStore {

    private static final MessageStore sInstance = new MessageStore();

    private final Map<String, Message> mMessages = new HashMap<>();

    public static MessageStore getInstance() {
        return sInstance;
    }

    public synchronized Message getMessage(String uid) {
        // Null when no message with this uid was added.
        return mMessages.get(uid);
    }

    public synchronized void add(Message message) {
        // A message with a uid already present replaces the earlier one.
        mMessages.put(message.getUid(), message);
    }
}
