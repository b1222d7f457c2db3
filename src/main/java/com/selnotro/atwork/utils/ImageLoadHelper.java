/*
 * Both public entry points pick a source string and pass it to one private load, which shows it
 * through the app's ImageLoader and turns the library's loading callbacks into this helper's
 * listener calls. The order is fixed: progress is shown at start, then hidden, then success or
 * failure is called (neither on cancel), and onFinish always comes last. A load that completes
 * with a null bitmap counts as a failure.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatStickerMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;
import com.selnotro.atwork.infrastructure.utils.ChatFileStorage;

import java.io.File;

/**
 * Loads a chat image or sticker into its view and tells how it goes: progress shown while it
 * loads, then the bitmap, or the no-photo image when it can't be had.
 */
public class ImageLoadHelper {

    /**
     * Every ending path hides progress first and calls onFinish last, so onFinish is the place for
     * cleanup that must run whatever the outcome.
     */
    public interface ImageLoadListener {
        void onProgressVisibility(boolean visible);

        void onSuccess(Bitmap bitmap);

        /**
         * Receives the decoded no-photo resource, never null, so a caller can show it directly.
         */
        void onFailure(Bitmap bitmap);

        void onFinish();
    }

    /**
     * The image saved for the message when there is one, else its original from the server.
     */
    public static void loadImage(Context context, ImageView view, ChatVideoMessage message, ImageLoadListener listener) {
        // The saved copy is looked up by deliveryId; when no file exists there, mediaId goes on,
        // and ImageLoader turns a source with no "://" and no leading "/" into the server's
        // original-size media URL.
        File saved = new File(ChatFileStorage.getImagePath(context, message.deliveryId));
        load(context, view, saved.exists() ? saved.getPath() : message.mediaId, listener);
    }

    public static void loadSticker(Context context, ImageView view, ChatStickerMessage message, ImageLoadListener listener) {
        load(context, view, message.getStickerUrl(), listener);
    }

    private static void load(Context context, ImageView imageView, String source, ImageLoadListener listener) {
        ImageLoader.displayImage(source, imageView, ImageLoader.getDefaultOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onProgressVisibility(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The library can report completion without a bitmap; sending that case to fail
                // keeps null out of onSuccess.
                if (null == bitmap) {
                    fail();
                    return;
                }
                listener.onProgressVisibility(false);
                listener.onSuccess(bitmap);
                listener.onFinish();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                fail();
            }

            // A cancel hides progress and finishes without calling onSuccess or onFailure, so
            // callers can't assume one of them came before onFinish.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onProgressVisibility(false);
                listener.onFinish();
            }

            private void fail() {
                listener.onProgressVisibility(false);
                // The no-photo bitmap is decoded again from resources on each failure.
                listener.onFailure(BitmapFactory.decodeResource(context.getResources(), R.mipmap.no_photo));
                listener.onFinish();
            }
        });
    }
}
