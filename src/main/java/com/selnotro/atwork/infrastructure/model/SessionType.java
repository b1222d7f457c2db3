package com.selnotro.atwork.infrastructure.model;

/**
 * The kind of a chat-list session.
 */
public enum SessionType {
    User,
    Notice
}
