package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Where an outgoing chat message stands: on its way, taken by the server, or not sent.
 */
public enum ChatStatus {
    /**
     * New outgoing messages start in Sending.
     */
    Sending,
    Sended,
    Not_Send
}
