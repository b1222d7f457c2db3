package com.selnotro.atwork.infrastructure.newmessage.post.notify;

/**
 * The source of friend notices: their session's identifier.
 */
public class FriendSource {
    /**
     * The same value must be used wherever friend notices are filed, or they land in separate
     * sessions.
     */
    public static final String FROM = "friend_notice";
}
