package com.selnotro.atwork.appservice.model;

/**
 * Whether the signed-in user may chat with someone, or the check could not reach the server.
 */
public enum TalkStatus {
    CAN_TALK,
    CANNOT_TALK,
    /**
     * Unlike CANNOT_TALK, the server gave no answer at all.
     */
    NETWORK_FAILED
}
