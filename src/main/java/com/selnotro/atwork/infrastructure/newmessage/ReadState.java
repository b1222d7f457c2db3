package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Whether the user has read a message.
 */
public enum ReadState {
    /**
     * Messages and notices start Unread by default.
     */
    Unread,
    AbsolutelyRead
}
