package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A file message, with where the file's transfer stands.
 */
public class ChatFileMessage extends ChatPostMessage {

    public FileStatus fileStatus = FileStatus.SENDING;
}
