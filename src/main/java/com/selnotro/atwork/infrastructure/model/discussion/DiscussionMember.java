package com.selnotro.atwork.infrastructure.model.discussion;

import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * A member of a discussion, as the discussion query lists it.
 */
public class DiscussionMember extends User {

    @Override
    public boolean equals(Object o) {
        // Members match by user id alone, with the domain ignored. This is what lets addMembers
        // skip duplicates.
        return o instanceof DiscussionMember && null != mUserId && mUserId.equals(((DiscussionMember) o).mUserId);
    }

    @Override
    public int hashCode() {
        return null == mUserId ? 0 : mUserId.hashCode();
    }
}
