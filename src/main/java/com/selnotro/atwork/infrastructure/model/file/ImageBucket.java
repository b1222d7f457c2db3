/*
 * Groups the images of one media-store folder with their count, the folder's display name, its
 * items and a random identifier made for each instance.
 */
package com.selnotro.atwork.infrastructure.model.file;

import java.util.List;
import java.util.UUID;

public class ImageBucket {
    /**
     * 图片的数量
     */
    public int count = 0;
    /**
     * 图片文件夹的名称
     */
    public String bucketName;

    public List<ImageItem> items;
    public String identifier = UUID.randomUUID().toString();
}
