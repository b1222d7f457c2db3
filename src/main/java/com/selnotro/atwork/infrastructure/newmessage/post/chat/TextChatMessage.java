/*
 * A text chat message; its text doubles as the content that search matches against, so a null text
 * gives null search content.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A text message.
 */
public class TextChatMessage extends ChatPostMessage {

    public String text;

    @Override
    public String getSearchContent() {
        return text;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.Text;
    }
}
