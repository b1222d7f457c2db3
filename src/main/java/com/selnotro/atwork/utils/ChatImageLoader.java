/*
 * Loads chat images and stickers into ImageViews and sizes the views to fit. Each load first
 * writes the message's delivery id into the view's tag, and results, whether cached, downloaded on
 * a background pool or delivered through ImageLoadHelper, are applied only while the tag still
 * matches, so a reused view does not show another message's image. Sizing prefers the dimensions
 * stored on the message and otherwise uses the bitmap's, scaling the longer side to thumbnailSize
 * and clamping each side to minImageSize.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.foreverht.threads.AsyncTaskThreadPool;
import com.foreverht.cache.MessageImageCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.net.ImageQuality;
import com.selnotro.atwork.api.sdk.upload.MediaApi;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatStickerMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;
import com.selnotro.atwork.infrastructure.utils.ChatFileStorage;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.DisplayUtils;
import com.selnotro.atwork.infrastructure.utils.file.FileCacheHolder;
import com.selnotro.atwork.infrastructure.utils.ImageFileUtils;

public class ChatImageLoader {
    public static void loadChatImage(final ChatVideoMessage message, final ImageView imageView){
        // Set before any lookup, so the download callbacks and the final check below compare
        // against this message.
        imageView.setTag(message.deliveryId);

        final Context context = imageView.getContext();
        // A cache hit skips the branches below and is applied by the final block.
        Bitmap bitmap = MessageImageCache.getInstance().getImageBitmap(context, message);
        if(null == bitmap){
            if(!TextUtils.isEmpty(message.thumbnailMediaId)){
                // ImageLoader draws into the view itself, so bitmap stays null and the final block
                // does nothing.
                ImageLoader.displayImage(message.thumbnailMediaId, imageView,ImageLoader.getDefaultOptions());
            }else if (!TextUtils.isEmpty(message.mediaId)) {
                // The callback runs later on the main thread; bitmap stays null here, so only the
                // callback sets the image and its size.
                ChatImageLoader.downloadChatImage(context, message, new ImageLoadCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if(null != bitmap && isViewTagMatched(message, imageView)){
                            imageView.setImageBitmap(bitmap);
                            applyImageSize(message, bitmap, imageView);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (isViewTagMatched(message, imageView)) {
                            Bitmap noPhotoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.no_photo);
                            imageView.setImageBitmap(noPhotoBitmap);
                        }
                    }
                });
            }else{
                // With neither id present the placeholder is decoded at once and shown by the
                // final block.
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.no_photo);
            }
        }

        if(isViewTagMatched(message, imageView) && null != bitmap){
            imageView.setImageBitmap(bitmap);
            applyImageSize(message, bitmap, imageView);
        }
    }

    public interface ImageLoadCallback {
        void onSuccess(Bitmap bitmap);
        void onFailure();
    }

    public static void displayImage(ChatStickerMessage stickerMessage, ImageView view) {
        Context context = view.getContext();
        view.setTag(stickerMessage.deliveryId);

        Bitmap bitmap = MessageImageCache.getInstance().getStickerBitmap(context, stickerMessage);

        // Only cached stickers are shown; on a miss the view is left as it was.
        if(isViewTagMatched(stickerMessage, view) && null != bitmap){
            view.setImageBitmap(bitmap);

            applyStickerSize(context, view, stickerMessage);
        }
    }

    private static void applyStickerSize(Context context, ImageView view, ChatStickerMessage stickerMessage) {
        // Sticker dimensions are in dp and converted to pixels; layout is requested only when they
        // differ from the current params, so rebinding the same sticker does not relayout.
        int width = DensityUtils.dip2px(context, stickerMessage.getWidth());
        int height = DensityUtils.dip2px(context, stickerMessage.getHeight());

        if(view.getLayoutParams().width != width || view.getLayoutParams().height != height) {
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
            view.requestLayout();
        }


    }

    // the view's tag holds the delivery id of the message it currently shows
    private static boolean isViewTagMatched(ChatPostMessage chatPostMessage, ImageView view) {
        return (view.getTag() != null && view.getTag().equals(chatPostMessage.deliveryId));
    }

    @SuppressLint("StaticFieldLeak")
    public static void downloadChatImage(final Context context, final ChatVideoMessage message, final ImageLoadCallback callback) {
        new AsyncTask<Void, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Ids that earlier answered "media not found" return null without a network
                // request, which ends in onFailure.
                if(ImageLoader.isMediaNotFound(message.mediaId)){
                    return null;
                }

                Bitmap resultBitmap = null;
                MediaApi mediaApi = MediaApi.getInstance();
                String filePath = ChatFileStorage.getDownloadPath(context, message.deliveryId);
                HttpResult result = mediaApi.downloadFile(AtworkApplication.appContext, message.mediaId, filePath, ImageQuality.Size.ORIGINAL);
                // A successful answer means the download succeeded. The file is saved as the chat
                // image, and the bitmap is decoded from that image path, not the download path.
                if(result.isNetSuccess()){
                    byte[] data = ChatFileStorage.readBytes(filePath);
                    ChatFileStorage.saveImage(context, message.deliveryId, data);
                    String dstFilePath = ChatFileStorage.getImagePath(context, message.deliveryId);
                    resultBitmap = ImageFileUtils.decodeBitmap(dstFilePath);

                }else if("media not found".equalsIgnoreCase(result.getErrorMessage())){
                    ImageLoader.addMediaNotFound(message.mediaId);
                }

                return  resultBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if(null != bitmap){
                    callback.onSuccess(bitmap);

                }else {
                    callback.onFailure();
                }
            }
        }.executeOnExecutor(AsyncTaskThreadPool.getExecutor());
    }

    /**
     * A third of the screen width in pixels, fixed when the class loads; the static block raises
     * it to at least 200, e.g. a 480 px wide screen gives 160, so 200 is used.
     */
    private static int thumbnailSize = DisplayUtils.getScreenWidth(AtworkApplication.appContext)/3;

    static {
        if(200 > thumbnailSize){
            thumbnailSize = 200;
        }
    }
    /**
     * Lower bound for each side of a sized image view, 20 dp converted to pixels.
     */
    private static int minImageSize = DensityUtils.dip2px(AtworkApplication.appContext, 20f);


    public static void loadMessageImage(final Context context, final ImageView imageView, final ChatStickerMessage stickerMessage) {
        // Size is applied on success and on failure alike, so the view takes the sticker's
        // dimensions even when a fallback bitmap is shown.
        ImageLoadHelper.loadSticker(context, imageView, stickerMessage, new ImageLoadHelper.ImageLoadListener(){

            @Override
            public void onProgressVisibility(boolean visible) {

            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                applyStickerSize(context, imageView, stickerMessage);
            }

            @Override
            public void onFailure(Bitmap bitmap) {
                applyStickerSize(context, imageView, stickerMessage);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public static void loadImageWithLoading(Context context, ImageView imageView, final ImageView progressView, final ChatVideoMessage message) {
        ImageLoadHelper.loadImage(context, imageView, message, new ImageLoadHelper.ImageLoadListener() {

            @Override
            public void onProgressVisibility(boolean visible) {
                // Keeps the separate progress view in step with the load: visible while it runs,
                // GONE otherwise.
                if(visible){
                    progressView.setVisibility(View.VISIBLE);
                }else{
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                applyImageSize( message, bitmap, imageView);
            }

            @Override
            public void onFailure(Bitmap bitmap) {
                applyImageSize( message, bitmap, imageView);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    // scales the longer side to thumbnailSize, keeping each side at least minImageSize
    private static void fitViewSize(int height, int width, ImageView imageView) {
        float ratio = 1;
        // Whichever branch runs, the ratio is thumbnailSize divided by the longer side (height
        // when the sides are equal), so small images are enlarged as well as large ones shrunk.
        // With thumbnailSize 360, 1200x600 gives ratio 0.3 and 360x180, and 100x50 gives 3.6 and
        // also 360x180.
        if((thumbnailSize < width || thumbnailSize < height) && (thumbnailSize <= width || thumbnailSize <= height)) {
            if(width > height) {
                ratio = (float)thumbnailSize / width;
            } else {
                ratio = (float)thumbnailSize / height;
            }

        } else {
            if(width > height) {
                ratio = (float)thumbnailSize / width;
            } else {
                ratio = (float)thumbnailSize / height;
            }
        }

        // The casts truncate; a flat image such as 1000x20 at thumbnailSize 360 becomes 360x7, and
        // the height is then raised to minImageSize.
        width = (int) (width * ratio);
        height = (int) (height * ratio);

        if(minImageSize > width) {
            width = minImageSize;
        }

        if(minImageSize > height) {
            height = minImageSize;
        }

        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;

    }

    /**
     * Prefers the dimensions recorded on the message and falls back to the decoded bitmap's when
     * either of them is -1.
     */
    public static void applyImageSize(ChatVideoMessage message, Bitmap bitmap, ImageView imageView) {
        if(!applyMessageSize(message, imageView)){
            fitBitmapSize(bitmap, imageView);
        }
    }

    /**
     * Returns true only when both stored sides are set, meaning neither is -1, and the view was
     * sized from them.
     */
    public static boolean applyMessageSize(ChatVideoMessage message, ImageView imageView) {
        int width = message.info.width;
        int height = message.info.height;

        if(-1 != width && -1 != height) {
            fitViewSize(height, width, imageView);

            return true;
        }

        return false;
    }

    public static void loadImageInfo(ChatVideoMessage message, String filePath) {
        // Resolves the path through the file cache, reads its image info and overwrites
        // message.info, so later applyMessageSize calls can size the view before any bitmap is
        // decoded.
        String cacheFilePath = FileCacheHolder.getInstance().resolveFilePath(filePath, false);
        ImageFileUtils.ImageInfo info = ImageFileUtils.getImageInfo(cacheFilePath);
        message.info.size = info.size;
        message.info.height = info.height;
        message.info.width = info.width;
        message.info.type = info.type;

    }

    public static void fitBitmapSize(Bitmap bitmap, ImageView imageView) {
        // fitViewSize takes height before width, so the arguments are in that order.
        fitViewSize(bitmap.getHeight(), bitmap.getWidth(), imageView);
    }
}
