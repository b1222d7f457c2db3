package com.selnotro.atwork.infrastructure.model;

import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;

/**
 * The kind of a chat-list session.
 */
public enum SessionType {
    User,
    Notice,
    Discussion,
    Service,
    LightApp;

    /** Whether the session is an app's. */
    public boolean isApp() {
        // Service and LightApp sessions are apps; User, Notice and Discussion sessions are not.
        return LightApp == this || Service == this;
    }

    /** How a message to this session is addressed. */
    public MessageType getToType() {
        // Only a Discussion is addressed as a discussion. Every other kind, notices and apps too,
        // is addressed as a user.
        return Discussion == this ? MessageType.Discussion : MessageType.User;
    }

    /** How the sender of a message into this session is named: always a user. */
    public MessageType getFromType() {
        return MessageType.User;
    }
}
