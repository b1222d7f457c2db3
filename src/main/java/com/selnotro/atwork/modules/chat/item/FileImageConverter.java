/*
 * Copies path, size and title between ImageItem and FileInfo. The result is always a new object,
 * and fields not named here keep their defaults.
 */
package com.selnotro.atwork.modules.chat.item;

import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;

/**
 * An image as a file of the file pickers, and back.
 */
public class FileImageConverter {

    public static FileInfo toFileInfo(ImageItem image) {
        FileInfo file = new FileInfo();
        file.fileType = FileInfo.FileType.File_Image;
        file.filePath = image.imagePath;
        file.size = image.size;
        file.title = image.title;
        file.isSelect = image.isSelected;
        return file;
    }

    /**
     * Selection is not copied back: the image always comes out selected, whatever file.isSelect
     * holds.
     */
    public static ImageItem toImageItem(FileInfo file) {
        ImageItem image = new ImageItem();
        image.imagePath = file.filePath;
        image.size = file.size;
        image.title = file.title;
        image.isSelected = true;
        return image;
    }
}
