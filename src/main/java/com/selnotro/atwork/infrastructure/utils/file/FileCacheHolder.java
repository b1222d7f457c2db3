package com.selnotro.atwork.infrastructure.utils.file;

/**
 * Tells where a file's readable copy is. This build keeps no separate cached copies, so every file
 * is read where it is.
 */
public class FileCacheHolder {

    private static final FileCacheHolder sInstance = new FileCacheHolder();

    public static FileCacheHolder getInstance() {
        return sInstance;
    }

    /**
     * @param create whether a missing copy would be made
     */
    public String resolveFilePath(String path, boolean create) {
        // The path comes back as given, null included, whatever create says.
        return path;
    }
}
