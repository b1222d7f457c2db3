package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A sticker message: where the sticker's image is, and the size it is shown at, in dp.
 */
public class ChatStickerMessage extends ChatPostMessage {

    public String stickerUrl;

    /**
     * Measured in dp; 0 when the server sent no size.
     */
    public int width;

    public int height;

    public String getStickerUrl() {
        return stickerUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.STICKER;
    }
}
