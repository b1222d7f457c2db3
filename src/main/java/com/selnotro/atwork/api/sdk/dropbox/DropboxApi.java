/*
 * Wraps two kinds of asynchronous POST: a preview request and the drive's list and save requests.
 * The preview call turns the server's page paths into absolute URLs under the base URL. The drive
 * calls build an owner body (source type, source id, domain id) from a Dropbox, add file fields
 * when saving, and share one helper that posts to the action's URL and converts each returned file
 * into a FileInfo. In every call a failed request goes to onFailure with its code and message and
 * skips the conversion.
 */
package com.selnotro.atwork.api.sdk.dropbox;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's file calls: the online preview of a file's pages, and the drive's files.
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

    public interface FilesCallback {
        void onSuccess(List<FileInfo> files);

        void onFailure(int errorCode, String errorMsg);
    }

    public static class FilesResponseJson extends BasicResponseJSON {
        @SerializedName("result")
        public List<DropboxFile> result;

        public static class DropboxFile {
            @SerializedName("name")
            public String name;

            @SerializedName("size")
            public long size;

            @SerializedName("media_id")
            public String mediaId;
        }
    }

    /**
     * The drive's files, each with its media and no local path.
     */
    public static void fetchFiles(Dropbox dropbox, FilesCallback callback) {
        // Only the owner fields are sent, so the drive to list is chosen by source type, source id
        // and domain alone.
        post("list", owner(dropbox), callback);
    }

    /**
     * Saves the chat's file into the drive by its media; the callback gets the drive's files.
     */
    public static void saveToDropbox(Dropbox dropbox, ChatFileMessage message, FilesCallback callback) {
        JsonObject body = owner(dropbox);
        body.addProperty("media_id", message.mediaId);
        body.addProperty("name", message.name);
        // No file content is sent, only the media id, name and size the message already holds. The
        // reply is parsed exactly like a listing.
        body.addProperty("size", message.size);
        post("save", body, callback);
    }

    private static JsonObject owner(Dropbox dropbox) {
        JsonObject body = new JsonObject();
        // The source type enum is sent as its constant name. A null type goes out as JSON null
        // instead of failing on name().
        body.addProperty("source_type", null == dropbox.mSourceType ? null : dropbox.mSourceType.name());
        body.addProperty("source_id", dropbox.mSourceId);
        body.addProperty("domain_id", dropbox.mDomainId);
        return body;
    }

    /**
     * Shared by list and save: the action only picks the URL path, and both replies are parsed as
     * FilesResponseJson.
     */
    private static void post(String action, JsonObject body, FilesCallback callback) {
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getDropboxUrl(action), body.toString(),
                FilesResponseJson.class, result -> {
                    if (!result.isRequestSuccess()) {
                        callback.onFailure(result.getErrorCode(), result.getErrorMessage());
                        return;
                    }
                    List<FileInfo> files = new ArrayList<>();
                    // An empty result gives onSuccess an empty list.
                    for (FilesResponseJson.DropboxFile file : ((FilesResponseJson) result.resultResponse).result) {
                        FileInfo info = new FileInfo();
                        info.title = file.name;
                        info.size = file.size;
                        info.mediaId = file.mediaId;
                        // The type is derived from the file name alone, because the answer carries
                        // no type field.
                        info.fileType = FileInfo.getFileType(file.name);
                        files.add(info);
                    }
                    callback.onSuccess(files);
                });
    }
}
