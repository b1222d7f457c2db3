package com.selnotro.atwork.infrastructure.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

public class ImageFileUtils {

    /**
     * What is known of an image: its size in bytes, its pixels (-1: unknown) and its MIME type.
     */
    public static class ImageInfo implements Serializable {
        public long size;
        public int height = -1;
        public int width = -1;
        public String type;
    }

    /**
     * @return the image's bitmap, or null when the file is missing or not an image
     */
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Reads the image's bounds without decoding its pixels.
     */
    public static ImageInfo getImageInfo(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth, outHeight and outMimeType are filled; no bitmap is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        ImageInfo info = new ImageInfo();
        // 0 when the file does not exist.
        info.size = new File(path).length();
        // A file that is no image leaves the bounds at 0 or below; those are reported as -1.
        info.width = options.outWidth > 0 ? options.outWidth : -1;
        info.height = options.outHeight > 0 ? options.outHeight : -1;
        info.type = options.outMimeType;
        return info;
    }
}
