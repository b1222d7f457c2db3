/*
 * Finds a chat session's avatar address from the stored discussion record.
 */
package com.selnotro.atwork.utils;

import com.foreverht.db.service.repository.DiscussionDbService;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

public class AvatarUtil {

    /**
     * A discussion session shows the discussion's avatar; others have none stored.
     */
    public static String getAvatar(ChatSession session) {
        // Only discussion sessions are looked up, using the session's identifier as the discussion
        // id. A missing record also gives null.
        if (SessionType.Discussion == session.type) {
            Discussion discussion = DiscussionDbService.getInstance().queryDiscussion(session.identifier);
            return null == discussion ? null : discussion.mAvatar;
        }
        return null;
    }
}
