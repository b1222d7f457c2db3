/*
 * Passes the preview-path, drive-listing and save-to-drive calls straight to DropboxApi with the
 * same arguments, except the context, which is not passed on; results reach the given callbacks.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;

import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;

/**
 * The files' services: the online preview and the drive.
 */
public class DropboxService {

    private static final DropboxService sInstance = new DropboxService();

    public static DropboxService getInstance() {
        return sInstance;
    }

    public void fetchPreviewPaths(Context context, String mediaId, String fileType, DropboxApi.ResultCallback callback) {
        DropboxApi.fetchPreviewPaths(mediaId, fileType, callback);
    }

    public void fetchFiles(Context context, Dropbox dropbox, DropboxApi.FilesCallback callback) {
        DropboxApi.fetchFiles(dropbox, callback);
    }

    /**
     * The chat file message is the item saved into the drive, and the answer uses the same
     * FilesCallback type as fetchFiles.
     */
    public void saveToDropbox(Context context, Dropbox dropbox, ChatFileMessage message, DropboxApi.FilesCallback callback) {
        DropboxApi.saveToDropbox(dropbox, message, callback);
    }
}
