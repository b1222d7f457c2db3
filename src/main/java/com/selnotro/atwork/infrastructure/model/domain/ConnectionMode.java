package com.selnotro.atwork.infrastructure.model.domain;

/**
 * Who may start a chat with whom: anyone; friends only (and those already chatted with); or
 * friends and those sharing an organization.
 */
public enum ConnectionMode {
    UN_LIMIT,
    FRIEND_ONLY,
    FRIEND_AND_ORG
}
