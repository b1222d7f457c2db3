/*
 * Holds one shared, thread-safe map from discussion id to Discussion. setDiscussion stores or
 * replaces by id, getDiscussion reads, and removeDiscussion drops the entry.
 */
package com.foreverht.cache;

import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The discussions last loaded from the server, by id.
 */
public class DiscussionCache {

    private static final DiscussionCache sInstance = new DiscussionCache();

    private final Map<String, Discussion> mDiscussions = new ConcurrentHashMap<>();

    public static DiscussionCache getInstance() {
        return sInstance;
    }

    @Nullable
    public Discussion getDiscussion(String discussionId) {
        // Null ids return null instead of reaching ConcurrentHashMap, which throws on null keys.
        return null == discussionId ? null : mDiscussions.get(discussionId);
    }

    public void setDiscussion(Discussion discussion) {
        mDiscussions.put(discussion.mDiscussionId, discussion);
    }

    /**
     * The id must not be null, because ConcurrentHashMap.remove throws on a null key.
     */
    public void removeDiscussion(String discussionId) {
        mDiscussions.remove(discussionId);
    }
}
