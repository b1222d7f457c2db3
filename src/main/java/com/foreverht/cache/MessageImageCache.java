package com.foreverht.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatStickerMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;
import com.selnotro.atwork.infrastructure.utils.ChatFileStorage;
import com.selnotro.atwork.infrastructure.utils.ImageFileUtils;
import com.selnotro.atwork.utils.ImageLoader;

import java.io.File;

/**
 * The chat images at hand without a download: an image message's bitmap from memory or from the
 * image saved for it; a sticker's from the image loader's memory.
 */
public class MessageImageCache {

    private static final MessageImageCache sInstance = new MessageImageCache();

    /**
     * The cache is bounded by bytes, not by entries: 8 * 1024 * 1024 = 8,388,608 bytes, with the
     * least recently used bitmaps evicted first.
     */
    private final LruCache<String, Bitmap> images = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts pixel bytes against the limit, e.g. a 1000 x 1000 ARGB_8888 bitmap takes
            // 4,000,000 of them.
            return value.getByteCount();
        }
    };

    public static MessageImageCache getInstance() {
        return sInstance;
    }

    /**
     * @return null when the message's image was never saved
     */
    public Bitmap getImageBitmap(Context context, ChatVideoMessage message) {
        Bitmap bitmap = images.get(message.deliveryId);
        if (null == bitmap) {
            String path = ChatFileStorage.getImagePath(context, message.deliveryId);
            // Checking the file first gives null for an image never saved, without a decode
            // attempt.
            bitmap = new File(path).exists() ? ImageFileUtils.decodeBitmap(path) : null;
            // Only a decoded bitmap is kept, so a miss is tried again on the next call.
            if (null != bitmap) {
                images.put(message.deliveryId, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * @return null until the sticker has been loaded
     */
    public Bitmap getStickerBitmap(Context context, ChatStickerMessage message) {
        // Stickers never enter this class's LruCache; only the image loader's memory holds them.
        return ImageLoader.getCachedBitmap(message.getStickerUrl());
    }
}
