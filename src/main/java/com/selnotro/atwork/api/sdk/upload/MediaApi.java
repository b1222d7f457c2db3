package com.selnotro.atwork.api.sdk.upload;

import android.content.Context;

import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.net.ImageQuality;

/**
 * The server's media: files kept by media id.
 */
public class MediaApi {

    /**
     * There is one shared instance, and it holds no state.
     */
    private static final MediaApi sInstance = new MediaApi();

    public static MediaApi getInstance() {
        return sInstance;
    }

    /**
     * Downloads the media into destPath, blocking: call it off the main thread.
     *
     * @return a successful answer once the file is written; otherwise the server's error
     */
    public HttpResult downloadFile(Context context, String mediaId, String destPath, ImageQuality.Size quality) {
        // On a non-200 answer the body is read as the envelope, so the error code and message are
        // the server's. An I/O failure gives status -1.
        return HttpRequester.getInstance().downloadFile(UrlConstantManager.getInstance().getMediaUrl(mediaId, quality), destPath);
    }
}
