package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Where a chat message's files are kept, by delivery id, in the app's own storage: downloads as
 * they come, and the images saved from them.
 */
public class ChatFileStorage {

    public static String getDownloadPath(Context context, String deliveryId) {
        // A delivery id's download and its saved image sit in different folders.
        return file(context, "download", deliveryId).getPath();
    }

    public static String getImagePath(Context context, String deliveryId) {
        return file(context, "image", deliveryId).getPath();
    }

    /**
     * @return the file's bytes, or null when it can't be read
     */
    public static byte[] readBytes(String path) {
        try {
            // The whole file is read into memory at once.
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return false when there is nothing to save or the file can't be written
     */
    public static boolean saveImage(Context context, String deliveryId, byte[] data) {
        if (null == data) {
            return false;
        }
        try {
            // Overwrites any image already saved for this delivery id.
            Files.write(file(context, "image", deliveryId).toPath(), data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File file(Context context, String kind, String deliveryId) {
        // One folder per kind, e.g. files/chat/image/<deliveryId>; mkdirs does nothing when it
        // exists.
        File dir = new File(context.getFilesDir(), "chat/" + kind);
        dir.mkdirs();
        return new File(dir, deliveryId);
    }
}
