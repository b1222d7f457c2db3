package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * An audio meeting posted in a chat; one that is no longer running shows as a system line.
 */
public class AudioMeetingMessage extends ChatPostMessage {

    /**
     * Whether the meeting is still running; false shows the message as a system line.
     */
    public boolean mIsActivity;

    public String content;

    @Override
    public MessageType getMessageType() {
        return MessageType.AUDIOMEETING;
    }
}
