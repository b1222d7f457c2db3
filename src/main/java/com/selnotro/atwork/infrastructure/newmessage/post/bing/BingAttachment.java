package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;

/**
 * A file of a bing, kept on the server as a media, and where its download stands.
 */
public class BingAttachment extends BingItem {

    /**
     * The server's media id, which the file is downloaded by.
     */
    public String mMediaId;

    public long size;

    /**
     * A new attachment starts as not downloaded.
     */
    public FileStatus downloadStatus = FileStatus.NOT_DOWNLOAD;

    public int mProgress;

    /**
     * Where the file lands once downloaded.
     */
    public String mPath;

    public boolean isDownloaded() {
        return FileStatus.DOWNLOADED == downloadStatus;
    }

    /**
     * The file's extension, which tells its kind.
     */
    public String getFileType() {
        // The last dot counts. For example, "report.tar.gz" gives "gz", "notes" gives "", "draft."
        // gives "", and a null title gives "".
        int dot = null == mTitle ? -1 : mTitle.lastIndexOf('.');
        return dot < 0 ? "" : mTitle.substring(dot + 1);
    }

    public int getProgress() {
        return mProgress;
    }
}
