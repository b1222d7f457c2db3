package com.selnotro.atwork.infrastructure.model.meeting;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A meeting notice posted in a chat, shown as a bubble or as a notice card.
 */
public class ChatMeetingMessage extends ChatPostMessage {

    public boolean bubbleStyle;

    public String content;

    public boolean isBubbleStyle() {
        return bubbleStyle;
    }

    @Override
    public MessageType getMessageType() {
        // Always a meeting notice whatever bubbleStyle says; the style only picks the look.
        return MessageType.MEETING_NOTICE;
    }
}
