package com.selnotro.atwork.infrastructure.newmessage.post;

/**
 * A message posted in a chat, known by its delivery id.
 */
public class ChatPostMessage {

    public String deliveryId;
}
