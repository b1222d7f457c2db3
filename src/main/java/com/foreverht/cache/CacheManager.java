package com.foreverht.cache;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UndoPost;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat messages in memory that the open chats show, by delivery id.
 */
public class CacheManager {

    private static final CacheManager sInstance = new CacheManager();

    private final Map<String, ChatPostMessage> mMessages = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return sInstance;
    }

    public void cacheMessage(ChatPostMessage message) {
        // Caching a message again under the same delivery id replaces the earlier one.
        mMessages.put(message.deliveryId, message);
    }

    public ChatPostMessage getMessage(String deliveryId) {
        // Null when no message with the id is cached.
        return mMessages.get(deliveryId);
    }

    /**
     * The withdrawn messages leave the cache.
     */
    public void undoMessage(UndoPost undoPost) {
        // Ids that are not cached are skipped, because removing a missing key does nothing.
        for (String deliveryId : undoPost.mEnvIds) {
            mMessages.remove(deliveryId);
        }
    }
}
