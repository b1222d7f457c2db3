package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Where an outgoing chat message stands: on its way, or taken by the server.
 */
public enum ChatStatus {
    Sending,
    Sended,
    Not_Send
}
