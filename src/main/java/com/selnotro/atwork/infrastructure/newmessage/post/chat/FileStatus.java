package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * Where a file message's transfer stands.
 */
public enum FileStatus {
    SENDING,
    SENDED,
    NOT_DOWNLOAD,
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOAD_FAIL
}
