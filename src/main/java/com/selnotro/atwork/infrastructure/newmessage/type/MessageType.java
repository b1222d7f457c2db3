package com.selnotro.atwork.infrastructure.newmessage.type;

/**
 * Whom a message goes to or comes from: a user, a discussion, or a bing (an urgent message, whose
 * replies are kept apart from the chats).
 */
public enum MessageType {
    User,
    Discussion,
    /**
     * Messages addressed to a bing are its replies.
     */
    Bing,
    App
}
