package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;

/**
 * A file message, with where the file's transfer stands; it may burn after a time.
 */
public class ChatFileMessage extends ChatPostMessage {

    /**
     * A new file message is an outgoing one, so it starts as sending.
     */
    public FileStatus fileStatus = FileStatus.SENDING;

    public String mediaId;

    public String name;

    public long size;

    /**
     * The transfer's progress, 0 to 100.
     */
    public int progress;

    /**
     * How long the file lives in milliseconds, or -1 for ever.
     */
    public long expiredTime = -1;

    public String filePath;

    /**
     * Where a download goes while the file is being replaced.
     */
    public String tmpDownloadPath;

    /**
     * Unknown until the file's kind is set.
     */
    public FileInfo.FileType fileType = FileInfo.FileType.File_Unknown;

    /**
     * A bing's file.
     */
    public boolean isBingMessage() {
        // A bing's file is addressed to the Bing type, not to a user or a discussion.
        return com.selnotro.atwork.infrastructure.newmessage.type.MessageType.Bing == mToType;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.File;
    }
}
