package com.selnotro.atwork.modules.file.util;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;

/**
 * The icon of a file by its kind (its extension).
 */
public class FileIconHelper {

    public static int getFileIcon(String fileType) {
        return R.mipmap.icon_file;
    }

    public static int getFileIcon(ChatFileMessage file) {
        int dot = null == file.name ? -1 : file.name.lastIndexOf('.');
        return getFileIcon(dot < 0 ? "" : file.name.substring(dot + 1));
    }
}
