package com.selnotro.atwork.infrastructure.utils.file;

import java.io.File;

/**
 * Readies a stored file for opening and hands on its usable path; files are stored as they are,
 * so that is the file's own path, when it exists.
 */
public class FileOpener {

    private static final FileOpener sInstance = new FileOpener();

    public interface OnOpenListener {
        void onOpen(String path);
    }

    public static FileOpener getInstance() {
        return sInstance;
    }

    public void open(String path, boolean copy, OnOpenListener listener) {
        // A null or missing path calls no listener, so the caller gets no answer.
        if (null != path && new File(path).exists()) {
            // copy has no effect; the listener runs at once on the calling thread.
            listener.onOpen(path);
        }
    }
}
