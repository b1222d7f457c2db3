package com.selnotro.atwork.infrastructure.model.file;

/**
 * One audio row of the media store.
 */
public class AudioFile {
    /**
     * The row id in the media store.
     */
    public int audioId;
    /**
     * The file name, the last segment of path.
     */
    public String title;
    public String album;
    public String artist;
    public String path;
    public String display_name;
    /**
     * A string, so an unknown year can stay null.
     */
    public String year;
    /**
     * Milliseconds.
     */
    public int duration;
    /**
     * Bytes.
     */
    public long size;
    /**
     * Seconds since the epoch.
     */
    public long addDate;
}
