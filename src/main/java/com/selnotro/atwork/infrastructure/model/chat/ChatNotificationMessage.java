package com.selnotro.atwork.infrastructure.model.chat;

import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.model.ChatSendType;

/**
 * A system notice shown in the chat with {@link #from}, e.g. that a friend request was accepted.
 */
public class ChatNotificationMessage {

    public String deliveryId;

    public long deliveryTime;

    public String from;

    public String mFromDomain;

    /**
     * The name the chat with {@link #from} shows.
     */
    public String mDisplayName;

    public String content;

    /**
     * A new notice starts Unread.
     */
    public ReadState read = ReadState.Unread;

    /**
     * Null until the side is set.
     */
    public ChatSendType chatSendType;
}
