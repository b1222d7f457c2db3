package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.ImageFileUtils;

/**
 * An image (or GIF) message: the server's media ids of the image and of its thumbnail, and what is
 * known of the image (-1 where its width or height isn't).
 */
public class ChatVideoMessage extends ChatPostMessage {

    public String mediaId;

    public String thumbnailMediaId;

    /**
     * A new image message is an outgoing one, so it starts as sending.
     */
    public FileStatus fileStatus = FileStatus.SENDING;

    public int progress;

    /**
     * Never null as built; its width or height is -1 where unknown.
     */
    public ImageFileUtils.ImageInfo info = new ImageFileUtils.ImageInfo();

    /**
     * The image is a GIF.
     */
    public boolean isGif;

    @Override
    public MessageType getMessageType() {
        return MessageType.Image;
    }
}
