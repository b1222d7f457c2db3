/*
 * Builds an event message bound for an app, such as a service menu click, carrying the event's
 * value and source. newInstance is the way one is made: it gives the message a fresh random
 * delivery id and fills in the sender, target and org. It shows the app's avatar and name as the
 * display ones and keeps the user's own apart.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageSource;

import java.util.UUID;

/**
 * An event sent to an app, e.g. the click of one of a service app's menus; the app answers by
 * message.
 */
public class ChatEventMessage extends ChatPostMessage {

    /**
     * The event's value (the menu's key).
     */
    public String value;

    public MessageSource source;

    public String mMyAvatar;

    /**
     * Each call yields a new UUID delivery id, so two events with the same value are still told
     * apart.
     */
    public static ChatEventMessage newInstance(String value, MessageSource source, String from, String to,
                                               com.selnotro.atwork.infrastructure.newmessage.type.MessageType fromType,
                                               com.selnotro.atwork.infrastructure.newmessage.type.MessageType toType,
                                               String fromDomain, String toDomain, String orgId, String myAvatar, String myName,
                                               String appAvatar, String appName) {
        ChatEventMessage message = new ChatEventMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.value = value;
        message.source = source;
        message.from = from;
        message.to = to;
        message.mToType = toType;
        message.mToDomain = toDomain;
        message.mOrgId = orgId;
        message.mMyAvatar = myAvatar;
        message.mMyName = myName;
        message.mDisplayAvatar = appAvatar;
        message.mDisplayName = appName;
        return message;
    }
}
