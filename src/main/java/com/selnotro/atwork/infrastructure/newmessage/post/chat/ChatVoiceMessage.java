package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * A voice message: the server's media id of the recording and its length in seconds; {@code play}
 * once it has been listened to.
 */
public class ChatVoiceMessage extends VoiceMessageBase {

    public String mediaId;

    /**
     * Measured in seconds.
     */
    public int duration;

    /**
     * True only while it is being played, unlike play, which stays true once heard.
     */
    public boolean playing;

    public boolean play;

    public String getMediaId() {
        return mediaId;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.Voice;
    }
}
