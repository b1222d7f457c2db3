package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A voice message; {@code play} once it has been listened to.
 */
public class ChatVoiceMessage extends ChatPostMessage {

    public boolean play;

    @Override
    public MessageType getMessageType() {
        return MessageType.Voice;
    }
}
