package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;

/**
 * A message posted in a chat, known by its delivery id: from a user, to a user or a bing.
 */
public class ChatPostMessage extends BaseMessage {

    public String from;

    public String to;

    public MessageType mToType = MessageType.User;

    public ChatStatus chatStatus = ChatStatus.Sending;

    public ReadState read = ReadState.Unread;

    public void setChatStatus(ChatStatus chatStatus) {
        this.chatStatus = chatStatus;
    }
}
