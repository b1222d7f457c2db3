package com.selnotro.atwork.utils;

import android.content.Context;
import android.net.Uri;

import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

import java.io.File;
import java.util.Locale;

/**
 * Opening a file inside the app: the kinds it can show in its web page, and the online preview.
 */
public class FileOpenUtil {

    private static final String[] LOCAL_EXTENSIONS = {"txt", "html", "htm", "pdf", "jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /**
     * The server previews images and documents, not audio or video.
     */
    public static boolean canPreview(FileInfo.FileType fileType) {
        // Every file type except audio and video counts, including any types added later.
        return FileInfo.FileType.File_Audio != fileType && FileInfo.FileType.File_Video != fileType;
    }

    public static boolean canOpenLocal(String path) {
        if (null == path || !path.contains(".")) {
            return false;
        }
        // Takes the part after the last dot, so "a.tar.gz" gives "gz". Locale.ROOT turns "PDF"
        // into "pdf" in every locale.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String candidate : LOCAL_EXTENSIONS) {
            if (candidate.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the file in the app's web page.
     */
    public static void openLocal(Context context, String path) {
        // Builds a file: URI from the path, and sharing is turned off for the page.
        WebViewControlAction action = WebViewControlAction.newAction().setUrl(Uri.fromFile(new File(path)).toString())
                .setTitle(new File(path).getName()).setNeedShare(false);
        context.startActivity(WebViewActivity.getIntent(context, action));
    }
}
