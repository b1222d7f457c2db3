package com.selnotro.atwork.infrastructure.newmessage.type;

/**
 * Where a message comes from: a user's post, or an event (e.g. a menu click).
 */
public enum MessageSource {
    Post,
    /**
     * Sent by an app action such as a menu click, not typed by a user.
     */
    Event
}
