package com.selnotro.atwork.infrastructure.model.domain;

/**
 * Who may start a chat with whom.
 */
public enum ConnectionMode {
    UN_LIMIT,
    FRIEND_ONLY
}
