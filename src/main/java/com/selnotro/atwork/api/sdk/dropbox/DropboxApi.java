package com.selnotro.atwork.api.sdk.dropbox;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's file calls: the online preview of a file's pages.
 */
public class DropboxApi {

    public interface ResultCallback {
        void onSuccess(List<String> paths);

        void onFailure(int errorCode, String errorMsg);
    }

    public static class PreviewResponseJson extends BasicResponseJSON {
        @SerializedName("result")
        public List<String> result;
    }

    /**
     * The preview pages of the media, as URLs.
     */
    public static void fetchPreviewPaths(String mediaId, String fileType, ResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("media_id", mediaId);
        body.addProperty("file_type", fileType);
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getMediaPreviewUrl(), body.toString(),
                PreviewResponseJson.class, result -> {
                    if (!result.isRequestSuccess()) {
                        callback.onFailure(result.getErrorCode(), result.getErrorMessage());
                        return;
                    }
                    List<String> paths = new ArrayList<>();
                    for (String page : ((PreviewResponseJson) result.resultResponse).result) {
                        paths.add(Uri.parse(UrlConstantManager.getInstance().getBaseUrl()).buildUpon().encodedPath(page).build().toString());
                    }
                    callback.onSuccess(paths);
                });
    }
}
