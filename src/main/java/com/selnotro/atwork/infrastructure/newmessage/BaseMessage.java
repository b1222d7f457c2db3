package com.selnotro.atwork.infrastructure.newmessage;

import java.io.Serializable;

/**
 * Anything sent to or received from the message server, known by its delivery id, with who sent it.
 */
public class BaseMessage implements Serializable {

    /**
     * The id a message is known by; acks name messages by it.
     */
    public String deliveryId;

    /**
     * The sender's user id.
     */
    public String from;
}
