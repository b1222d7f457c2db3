package com.selnotro.atwork.infrastructure.newmessage.model;

/**
 * The side of a chat message: sent by the signed-in user, or received.
 */
public enum ChatSendType {
    /**
     * A message's side stays null until it is set.
     */
    SENDER,
    RECEIVER
}
