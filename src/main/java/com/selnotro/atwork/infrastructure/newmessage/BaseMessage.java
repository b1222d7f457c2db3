package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Anything sent to or received from the message server, known by its delivery id.
 */
public class BaseMessage {

    public String deliveryId;
}
