/*
 * Maps a file to one of four icon resources. The file can be given as a bare extension, a chat
 * file's name or a chat message's stored type. Each entry point resolves a FileInfo.FileType and
 * then uses the one shared switch.
 */
package com.selnotro.atwork.modules.file.util;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;

/**
 * The icon of a file by its type.
 */
public class FileIconHelper {

    /**
     * The icon of a file by its extension.
     */
    public static int getFileIcon(String fileType) {
        // A dot is put in front, so a bare extension such as "pdf" is passed as ".pdf", shaped
        // like the end of a file name.
        return getIcon(FileInfo.getFileType("." + fileType));
    }

    public static int getFileIcon(ChatFileMessage file) {
        return getIcon(FileInfo.getFileType(file.name));
    }

    public static int getIcon(ChatFileMessage message) {
        return getIcon(message.fileType);
    }

    private static int getIcon(FileInfo.FileType fileType) {
        switch (fileType) {
            case File_Image:
                return R.mipmap.icon_file_image;
            case File_Audio:
                return R.mipmap.icon_file_audio;
            case File_Video:
                return R.mipmap.icon_file_video;
            // Any type other than image, audio or video gets the generic icon.
            default:
                return R.mipmap.icon_file_other;
        }
    }
}
