package com.selnotro.atwork.infrastructure.newmessage.type;

/**
 * What a message is addressed to: a user, or a bing (an urgent message, whose replies are kept
 * apart from the chats).
 */
public enum MessageType {
    User,
    Bing
}
