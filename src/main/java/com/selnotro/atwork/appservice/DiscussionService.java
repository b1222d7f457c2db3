/*
 * Reads discussions kept on the device, from the in-memory cache first and then from the database.
 * A database hit is put in the cache. The callback form answers on the main thread, with
 * ERROR_NOT_FOUND when neither store has the discussion.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.foreverht.cache.DiscussionCache;
import com.foreverht.db.service.repository.DiscussionDbService;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * The discussions (group chats) kept on this device.
 */
public class DiscussionService {

    /**
     * The code given to the callback when neither the cache nor the database has the discussion;
     * its value matches the HTTP not-found status.
     */
    public static final int ERROR_NOT_FOUND = 404;

    private static final DiscussionService sInstance = new DiscussionService();

    public static DiscussionService getInstance() {
        return sInstance;
    }

    /**
     * The discussion from the cache or the database, or null.
     */
    public Discussion getDiscussion(Context context, String discussionId) {
        Discussion discussion = DiscussionCache.getInstance().getDiscussion(discussionId);
        if (null == discussion) {
            discussion = DiscussionDbService.getInstance().queryDiscussion(discussionId);
            if (null != discussion) {
                // A database hit is cached, so the next lookup of the same id skips the database.
                DiscussionCache.getInstance().setDiscussion(discussion);
            }
        }
        return discussion;
    }

    /**
     * The discussion, handed to the callback on the main thread.
     */
    public void queryDiscussion(Context context, String discussionId, DiscussionApi.DiscussionCallback callback) {
        // The lookup runs on the calling thread; only the answer is posted to the main looper, so
        // the callback runs after this method returns, even when it is called on the main thread.
        Discussion discussion = getDiscussion(context, discussionId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (null == discussion) {
                callback.onFailure(ERROR_NOT_FOUND, "discussion not found");
            } else {
                callback.onSuccess(discussion);
            }
        });
    }
}
