/*
 * Removes a discussion by id through one shared instance. The id is dropped from the in-memory
 * cache first and then from the database.
 */
package com.selnotro.atwork.service.discussion;

import com.foreverht.cache.DiscussionCache;
import com.foreverht.db.service.repository.DiscussionDbService;

/**
 * The discussions the search finds.
 */
public class DiscussionSearchManager {

    private static final DiscussionSearchManager sInstance = new DiscussionSearchManager();

    public static DiscussionSearchManager getInstance() {
        return sInstance;
    }

    /**
     * Both stores get the same id, so removing it from only one of them would leave the other
     * still holding it.
     */
    public void removeDiscussion(String discussionId) {
        DiscussionCache.getInstance().removeDiscussion(discussionId);
        DiscussionDbService.getInstance().removeDiscussion(discussionId);
    }
}
