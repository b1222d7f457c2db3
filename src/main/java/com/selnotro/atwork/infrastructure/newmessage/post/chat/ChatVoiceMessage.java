package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * A voice message: the server's media id of the recording and its length in seconds.
 */
public class ChatVoiceMessage extends VoiceMessageBase {

    public String mediaId;

    public int duration;

    public boolean playing;

    public String getMediaId() {
        return mediaId;
    }
}
