package com.selnotro.atwork.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.ImageQuality;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's one way of showing images, over Universal Image Loader: a source is a local path, a
 * URL, or the server's media id (fetched with the signed-in user's token). It also remembers the
 * media ids the server has said it doesn't have.
 */
public class ImageLoader {

    /**
     * A concurrent set, so it can be read and written from any thread; nothing here ever removes
     * an entry.
     */
    private static final Set<String> notFoundMediaIds = ConcurrentHashMap.newKeySet();

    /**
     * Called at the app's start. A new application in the same process gets a fresh loader.
     */
    public static void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Universal Image Loader keeps one instance and ignores init once it is inited. Destroying
        // it first lets the new context's downloader take effect.
        if (loader.isInited()) {
            loader.destroy();
        }
        loader.init(new ImageLoaderConfiguration.Builder(context).imageDownloader(new TokenImageDownloader(context)).build());
    }

    public static void displayImage(String source, ImageView view, DisplayImageOptions options) {
        displayImage(source, view, options, null);
    }

    public static void displayImage(String source, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        // Every source passes through toUri, so callers may give a path, a URL or a media id
        // alike.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(toUri(source), view, options, listener);
    }

    /**
     * @return the source's bitmap if it is in memory, else null
     */
    public static Bitmap getCachedBitmap(String source) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // An empty or null source is never looked up and gives null.
        List<Bitmap> bitmaps = TextUtils.isEmpty(source) ? null
                : MemoryCacheUtils.findCachedBitmapsForImageUri(toUri(source), loader.getMemoryCache());
        // The memory cache may hold one URI at several sizes; the first one found is returned.
        return null == bitmaps || bitmaps.isEmpty() ? null : bitmaps.get(0);
    }

    /**
     * @param placeholder the image shown while loading, for a missing source or a failed load; -1
     *                    for none
     */
    public static DisplayImageOptions getOptions(int placeholder) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        // -1 means no placeholder; any other value is taken as a drawable resource id.
        if (-1 != placeholder) {
            builder.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
        }
        return builder.build();
    }

    public static DisplayImageOptions getDefaultOptions() {
        // Caches in memory and on disk, and ignores the EXIF orientation.
        return getOptions(true, true, false);
    }

    /**
     * Shows the no-photo image for a missing source or a failed load.
     *
     * @param considerExif turn the image as its EXIF orientation says
     */
    public static DisplayImageOptions getOptions(boolean cacheInMemory, boolean cacheOnDisk, boolean considerExif) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.no_photo)
                .showImageOnFail(R.mipmap.no_photo)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExif)
                .build();
    }

    public static boolean isMediaNotFound(String mediaId) {
        return notFoundMediaIds.contains(mediaId);
    }

    public static void addMediaNotFound(String mediaId) {
        notFoundMediaIds.add(mediaId);
    }

    private static String toUri(String source) {
        if (TextUtils.isEmpty(source) || source.contains("://")) {
            return source;
        }
        if (source.startsWith("/")) {
            return ImageDownloader.Scheme.FILE.wrap(source);
        }
        // Anything else is taken as a media id and fetched at original size.
        return UrlConstantManager.getInstance().getMediaUrl(source, ImageQuality.Size.ORIGINAL);
    }

    /**
     * Sends the signed-in user's token with the requests to the app's server.
     */
    private static class TokenImageDownloader extends BaseImageDownloader {

        TokenImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            String token = AppSessionManager.getInstance().getAccessToken(context);
            // The token goes only to URLs that start with the base URL, so links to other servers
            // are fetched without it. With no token, no header is sent.
            if (!TextUtils.isEmpty(token) && url.startsWith(UrlConstantManager.getInstance().getBaseUrl())) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            return connection;
        }
    }
}
