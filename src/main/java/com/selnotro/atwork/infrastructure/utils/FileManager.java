package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import com.selnotro.atwork.infrastructure.BaseApplication;

import java.io.File;

/**
 * Where the app keeps its files, below its private files folder.
 */
public class FileManager {

    private static final FileManager sInstance = new FileManager();

    public static FileManager getInstance() {
        return sInstance;
    }

    /**
     * The directory of the user's downloaded app packages.
     */
    public String getUserAppPath(String userId) {
        // E.g. user u1 gives <files>/users/u1/apps; the folder is not created here.
        return BaseApplication.appContext.getFilesDir() + File.separator + "users" + File.separator + userId + File.separator + "apps";
    }

    /**
     * The folder of a sticker group's images: sticker/&lt;group name&gt;.
     */
    public String getStickerDirPath(String groupName) {
        // The folder is not created here, unlike the download folder.
        return new File(new File(BaseApplication.appContext.getFilesDir(), "sticker"), groupName).getPath();
    }

    /**
     * The folder of downloaded files, ending with a separator.
     */
    public String getDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "download");
        // Created on each call, so the returned path can be written to at once.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
