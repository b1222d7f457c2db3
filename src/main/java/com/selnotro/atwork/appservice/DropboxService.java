package com.selnotro.atwork.appservice;

import android.content.Context;

import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;

/**
 * The files' services: the online preview.
 */
public class DropboxService {

    private static final DropboxService sInstance = new DropboxService();

    public static DropboxService getInstance() {
        return sInstance;
    }

    public void fetchPreviewPaths(Context context, String mediaId, String fileType, DropboxApi.ResultCallback callback) {
        DropboxApi.fetchPreviewPaths(mediaId, fileType, callback);
    }
}
