/*
 * Holds one image's media-store id, its file and thumbnail paths, name, size and dimensions, where
 * -1 means no width or height was read, plus a selection flag and a random identifier.
 */
package com.selnotro.atwork.infrastructure.model.file;

import java.io.Serializable;
import java.util.UUID;

/**
 * 封装一个图片的实体类
 */
public class ImageItem implements Serializable {
    public int imageId;
    public String thumbnailPath;
    public String imagePath;
    public String title;
    public long size;
    public int width = -1;
    public int height = -1;
    public boolean isSelected = false;
    public Long takenTimeStamp;
    public String identifier = UUID.randomUUID().toString();
}
