package com.selnotro.atwork.api.sdk.upload;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media being uploaded.
 */
public class UploadManager {

    private static final Set<String> sPendingMediaIds = ConcurrentHashMap.newKeySet();

    /**
     * Whether the media is still on its way to the server.
     */
    public static boolean isMediaPending(String mediaId) {
        return null != mediaId && sPendingMediaIds.contains(mediaId);
    }
}
