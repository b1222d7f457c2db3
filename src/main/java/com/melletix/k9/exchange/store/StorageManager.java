/*
 * Gives one process-wide instance that maps an account to its attachment directory under the app's
 * internal files directory, creating that directory when it is asked for.
 */
package com.melletix.k9.exchange.store;

import android.content.Context;

import java.io.File;

/**
 * Where an account's local files are kept. There is one storage, the app's internal files.
 */
public class StorageManager {

    private static StorageManager sInstance;

    private final Context mContext;

    private StorageManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to whatever context was
        // passed in.
        mContext = context.getApplicationContext();
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StorageManager(context);
        }
        return sInstance;
    }

    public File getAttachmentDirectory(String accountUuid, String providerId) {
        // For account uuid abc this gives abc.db_att under the files directory; mkdirs creates any
        // missing parent directories and does nothing if the directory already exists.
        File directory = new File(mContext.getFilesDir(), accountUuid + ".db_att");
        directory.mkdirs();
        return directory;
    }
}
