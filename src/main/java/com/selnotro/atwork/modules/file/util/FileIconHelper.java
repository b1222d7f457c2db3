package com.selnotro.atwork.modules.file.util;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;

/**
 * The icon of a file by its type.
 */
public class FileIconHelper {

    public static int getIcon(ChatFileMessage message) {
        switch (message.fileType) {
            case File_Image:
                return R.mipmap.icon_file_image;
            case File_Audio:
                return R.mipmap.icon_file_audio;
            case File_Video:
                return R.mipmap.icon_file_video;
            default:
                return R.mipmap.icon_file_other;
        }
    }
}
