package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A file message, with where the file's transfer stands; it may burn after a time.
 */
public class ChatFileMessage extends ChatPostMessage {

    public FileStatus fileStatus = FileStatus.SENDING;

    public String mediaId;

    public String name;

    public long size;

    public int progress;

    /**
     * How long the file lives in milliseconds, or -1 for ever.
     */
    public long expiredTime = -1;
}
