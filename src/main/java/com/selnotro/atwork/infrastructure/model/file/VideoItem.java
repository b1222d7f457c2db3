/*
 * Holds one video's media-store id, its file and thumbnail paths, file name, MIME type, size,
 * taken, added and modified timestamps, a selection flag and a random identifier made for each
 * instance.
 */
package com.selnotro.atwork.infrastructure.model.file;

import java.io.Serializable;
import java.util.UUID;

/**
 * 封装一条视频的实体类
 */
public class VideoItem implements Serializable {
    public int videoId;
    public String thumbnailPath;
    public String videoPath;
    public String videoTitle;
    public String videoType;
    public long size;
    public boolean isSelected = false;
    public Long takenTimeStamp;
    public Long addedTimeStamp;
    public Long modifyTimeStamp;

    public String identifier = UUID.randomUUID().toString();
}
