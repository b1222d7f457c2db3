package com.selnotro.atwork.api.sdk.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.media.MediaTarget;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.net.ImageQuality;
import com.selnotro.atwork.modules.chat.component.FileTransferOptions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The transfers of files to and from the server's media store, each known by a key (the message's
 * delivery id); the listeners of a key hear its progress and end on the main thread. A cancelled
 * transfer ends with the error -99.
 */
public class UploadManager {

    public static final String UPLOAD_TYPE_FILE = "file";

    /**
     * This is distinct from NO_ANSWER (-1) and from any HTTP status, so listeners can tell a
     * cancel from a failure.
     */
    public static final int ERROR_CANCEL = -99;

    public enum UploadStatus {
        STATUS_VIEW_FILE
    }

    public interface DownloadListener {
        String getMsgId();

        void onDownloadSuccess();

        void onDownloadError(int errorCode, String errorMsg, boolean show);

        void onDownloadProgress(double progress);
    }

    public interface UploadListener {
        String getMsgId();

        UploadStatus getUploadType();

        void onUploadSuccess(String mediaId);

        void onUploadError(int errorCode, String errorMsg, boolean show);

        void onUploadProgress(double progress);
    }

    public static class UploadResponseJson extends BasicResponseJSON {
        @SerializedName("result")
        public Result result;

        public static class Result {
            @SerializedName("media_id")
            public String mediaId;
        }
    }

    /**
     * Copy-on-write lists let the loops below remove listeners while iterating, because each
     * iterator keeps its own snapshot.
     */
    private static final List<DownloadListener> sDownloadListeners = new CopyOnWriteArrayList<>();

    private static final List<UploadListener> sUploadListeners = new CopyOnWriteArrayList<>();

    private static final Map<String, UploadStatus> sStatus = new ConcurrentHashMap<>();

    /**
     * Entries are keyed by the transfer key, and a new transfer with the same key replaces the
     * entry.
     */
    private static final Map<String, AsyncTask<Void, Void, HttpResult>> sTransfers = new ConcurrentHashMap<>();

    public UploadManager(Context context) {
    }

    public static void addDownloadListener(DownloadListener listener) {
        sDownloadListeners.add(listener);
    }

    public static void removeDownloadListener(DownloadListener listener) {
        sDownloadListeners.remove(listener);
    }

    public static void addUploadListener(UploadListener listener) {
        sUploadListeners.add(listener);
    }

    public static void bindStatus(String key, UploadStatus status) {
        sStatus.put(key, status);
    }

    public static void removeStatus(String key) {
        sStatus.remove(key);
    }

    /**
     * Does the same as removeStatus.
     */
    public static void clearStatus(String key) {
        sStatus.remove(key);
    }

    /**
     * Whether a transfer of the key is under way.
     */
    public static boolean isUploading(String key) {
        return sTransfers.containsKey(key);
    }

    /**
     * Whether the media is still on its way to the server: it has no media id yet, or its
     * upload is under way.
     */
    public static boolean isMediaPending(String mediaId) {
        // A null or empty id counts as pending.
        return TextUtils.isEmpty(mediaId) || isUploading(mediaId);
    }

    /**
     * Sends the file at the path to the server's media store.
     */
    @SuppressLint("StaticFieldLeak")
    public void startUpload(Context context, String type, String key, String path, boolean notify, FileTransferOptions options) {
        // Registered before it runs, so isUploading is true as soon as startUpload returns.
        AsyncTask<Void, Void, HttpResult> task = new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                JsonObject body = new JsonObject();
                body.addProperty("name", new File(path).getName());
                body.addProperty("type", type);
                try {
                    // The whole file is held in memory and grows by a third as Base64. For
                    // example, a 3 MB file becomes a 4 MB string, kept on one line by NO_WRAP.
                    body.addProperty("content", Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP));
                } catch (IOException e) {
                    // An unreadable file gives a result with status -1, which listeners hear as an
                    // upload error.
                    return HttpResult.newInstance();
                }
                return HttpRequester.getInstance().postHttp(UrlConstantManager.getInstance().getMediaUploadUrl(), body.toString())
                        .parseResponse(UploadResponseJson.class);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // Removing the entry first makes isUploading false before the listeners hear the
                // end.
                sTransfers.remove(key);
                for (UploadListener listener : sUploadListeners) {
                    if (!key.equals(listener.getMsgId())) {
                        continue;
                    }
                    // A listener is removed before it is told, so it hears exactly one end per
                    // upload.
                    sUploadListeners.remove(listener);
                    if (result.isRequestSuccess()) {
                        // Progress 100 comes before success, so a listener shows a full bar when
                        // the success arrives.
                        listener.onUploadProgress(100);
                        listener.onUploadSuccess(((UploadResponseJson) result.resultResponse).result.mediaId);
                    } else {
                        listener.onUploadError(result.getErrorCode(), result.getErrorMessage(), true);
                    }
                }
            }
        };
        sTransfers.put(key, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the media into the path.
     */
    @SuppressLint("StaticFieldLeak")
    public void startDownload(String mediaId, String key, String path, MediaTarget.Category category) {
        AsyncTask<Void, Void, HttpResult> task = new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                // Missing parent directories are created. If that fails, the copy fails and the
                // result is status -1.
                File parent = new File(path).getParentFile();
                if (null != parent) {
                    parent.mkdirs();
                }
                return HttpRequester.getInstance().downloadFile(
                        UrlConstantManager.getInstance().getMediaUrl(mediaId, ImageQuality.Size.ORIGINAL), path);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                sTransfers.remove(key);
                // Download listeners stay registered; only removeDownloadListener removes them.
                for (DownloadListener listener : sDownloadListeners) {
                    if (!key.equals(listener.getMsgId())) {
                        continue;
                    }
                    // Success needs HTTP 200 alone, because the body is the file, not an envelope.
                    if (result.isNetSuccess()) {
                        listener.onDownloadProgress(100);
                        listener.onDownloadSuccess();
                    } else {
                        listener.onDownloadError(result.getErrorCode(), result.getErrorMessage(), true);
                    }
                }
            }
        };
        sTransfers.put(key, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stops the key's transfer; its listeners hear the error -99.
     */
    public void cancelUpload(String key) {
        // Removing first means a second cancel of the key finds nothing and returns.
        AsyncTask<Void, Void, HttpResult> task = sTransfers.remove(key);
        if (null == task) {
            return;
        }
        // After cancel, AsyncTask does not call onPostExecute, so listeners hear only the -99
        // error.
        task.cancel(true);
        for (UploadListener listener : sUploadListeners) {
            if (key.equals(listener.getMsgId())) {
                sUploadListeners.remove(listener);
                listener.onUploadError(ERROR_CANCEL, "cancel", true);
            }
        }
        for (DownloadListener listener : sDownloadListeners) {
            if (key.equals(listener.getMsgId())) {
                listener.onDownloadError(ERROR_CANCEL, "cancel", true);
            }
        }
    }
}
