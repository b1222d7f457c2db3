/*
 * Lists the plain files directly under the public downloads folder as FileInfo items, leaving out
 * subfolders. It reads storage on the calling thread.
 */
package com.selnotro.atwork.modules.file.util;

import android.os.Environment;

import com.selnotro.atwork.infrastructure.model.file.FileBrowser;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The files in the device's downloads folder; blocking, so call it off the main thread.
 */
public class DocumentLoader {

    public static List<FileInfo> queryDownloadFiles() {
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        List<FileInfo> files = new ArrayList<>();
        for (FileBrowser.FileEntry entry : new FileBrowser(null, null, downloads).entries) {
            // Directories are skipped, so the result holds files only. An empty folder gives an
            // empty list.
            if (!entry.checkDirectory()) {
                files.add(entry.toFileInfo(entry));
            }
        }
        return files;
    }
}
